/*
 * Builds a PersonInfo from the entire reply string; the PersonInfo constructor does the field
 * parsing.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.PersonInfo;

public class RUR_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = -4263504373579754013L;

	private PersonInfo person;

	@Override
	public void createProtocolWithString(String aStr) {
		// Null or empty input leaves person unchanged, which is null on a new object.
		if (!(aStr == null || "".equals(aStr))) {
			person = new PersonInfo(aStr);
		}
	}

	public PersonInfo getPerson() {
		return person;
	}

	public void setPerson(PersonInfo person) {
		this.person = person;
	}

}
