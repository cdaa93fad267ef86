/*
 * Parses a MapBar XML POI reply into MapBarPOIResult objects. The root element must have exactly
 * two children; the second holds one element per POI, each with pid, name, address, poitype and
 * strlatlon children. Malformed XML or a read error is printed and leaves the list empty or partly
 * filled rather than throwing.
 */
package com.dalretia.pandabus.ui.http;

import com.dalretia.pandabus.ui.vo.MapBarPOIResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MapBarService extends GoogleService {

	/*
	 * Get longitude and latitude through mapbar
	 */
	public static List<MapBarPOIResult> parseXMLFromMapBar(String result) {
		List<MapBarPOIResult> results = new ArrayList<MapBarPOIResult>();
		StringReader reader = new StringReader(result);
		InputSource source = new InputSource(reader);
		SAXBuilder saxBuilder = new SAXBuilder();
		// never resolve external entities
		saxBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity or DTD reference resolves to empty input, so parsing never
				// reads files or the network.
				return new InputSource(new StringReader(""));
			}
		});
		try {
			Document doc = saxBuilder.build(source); // 创建文档
			Element root = doc.getRootElement();
			List<Element> nodes = root.getChildren();
			// Any root with other than two children yields an empty list.
			if (nodes != null && !nodes.isEmpty() && nodes.size() == 2) {
				Element element = nodes.get(0);
				nodes = nodes.get(1).getChildren();
				
				for(Element poiElement:nodes) {
					MapBarPOIResult poi = new MapBarPOIResult();
					
					poi.setPid(poiElement.getChild("pid").getText());
					poi.setName(poiElement.getChild("name").getText());
					poi.setAddress(poiElement.getChild("address").getText());
					poi.setPoiType(poiElement.getChild("poitype").getText());
					// strlatlon holds "lat,lon": "39.9,116.4" gives lat 39.9 and lon 116.4. A
					// missing child element or a bad number throws an unchecked exception, which
					// is not caught here.
					String[] location = poiElement.getChild("strlatlon").getText().split(",");
					poi.setLat(Double.parseDouble(location[0]));
					poi.setLon(Double.parseDouble(location[1]));
					// Results from this search are marked as ordinary places, not stations.
					poi.setStation(false);
					results.add(poi);
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}
}
