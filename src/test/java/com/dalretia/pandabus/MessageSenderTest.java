/*
 * Sends each request family through MessageSender to the TestBus server and checks the parsed
 * reply that reaches the test through UIMessageHandler. connect starts the server and the socket
 * before each test. A test registers a receiver that hands its reply to received, which stores it
 * in reply. await then clears reply, sends, and turns the main looper until reply is filled. The
 * receiver must be registered before await is called, or the reply arrives with nobody listening.
 */
package com.dalretia.pandabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalretia.pandabus.protocol.client.RCPW_V1;
import com.dalretia.pandabus.protocol.client.RGLD_V1;
import com.dalretia.pandabus.protocol.client.RGNI_V1;
import com.dalretia.pandabus.protocol.client.RGNRS_V1;
import com.dalretia.pandabus.protocol.client.RGNSLD_V1;
import com.dalretia.pandabus.protocol.client.RGNS_V1;
import com.dalretia.pandabus.protocol.client.RGRL_V1;
import com.dalretia.pandabus.protocol.client.RGRS_V1;
import com.dalretia.pandabus.protocol.client.RGSL_V1;
import com.dalretia.pandabus.protocol.client.RGSRL_V1;
import com.dalretia.pandabus.protocol.client.RUL_V1;
import com.dalretia.pandabus.protocol.client.RUR_V1;
import com.dalretia.pandabus.protocol.vo.NavigationInfo;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.protocol.vo.Route;
import com.dalretia.pandabus.protocol.vo.RouteArriveInfo;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each command family through MessageSender, SocketClient and UIMessageHandler to the listener,
 * answered by the bus server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

	/**
	 * Marks a reply that was null, so that a null reply can be told apart from the null that reply
	 * holds while nothing has arrived yet.
	 */
	private static final Object NULL_REPLY = new Object();

	/**
	 * Holds null until a receiver fires. received sets it and the polling loop in await reads it.
	 */
	private final AtomicReference<Object> reply = new AtomicReference<Object>();
	private UIMessageHandler handler;
	private MessageSender sender;

	@Before
	public void connect() {
		// Starts the server on its first call and only returns it after that, so the socket below
		// always has a listener to connect to.
		TestBus.server();
		Application app = RuntimeEnvironment.getApplication();
		Session.connectSocket(app);
		handler = UIMessageHandler.getInstance();
		sender = MessageSender.getInstance(app);
	}

	/**
	 * Maps a null reply to NULL_REPLY, because storing plain null would leave await waiting until
	 * it times out.
	 */
	private void received(Object r) {
		reply.set(r == null ? NULL_REPLY : r);
	}

	/**
	 * Clears reply first, so that an answer left over from the previous await is not taken as this
	 * one's. It then runs the send and unwraps NULL_REPLY back to null. The cast is unchecked: if
	 * T differs from the reply's class, the ClassCastException comes at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T> T await(Runnable send) {
		reply.set(null);
		send.run();
		TestBus.waitFor("reply", () -> reply.get() != null);
		Object r = reply.get();
		return r == NULL_REPLY ? null : (T) r;
	}

	@Test
	public void nearbyStopsAreListedNearestFirst() {
		handler.registerGnsReceiver((p, r) -> received(r));
		RGNS_V1 gns = await(() -> sender.sendGNS("dl", "", "", 38.9212, 121.6305, (short) 0));
		List<NearbyStopInfo> stops = gns.getGnsList();
		assertEquals("火车站", stops.get(0).getStopShortName());
		for (int i = 1; i < stops.size(); i++) {
			// Each distance must be no larger than the next one, so the list is in ascending order
			// of distance.
			assertTrue(stops.get(i - 1).getDistance() <= stops.get(i).getDistance());
		}
	}

	@Test
	public void routeSearchThenRouteDetail() {
		handler.registerGrlReceiver((p, r) -> received(r));
		RGRL_V1 grl = await(() -> sender.sendGRL("dl", "", "", "13"));
		assertEquals(2, grl.getRoutes().size());
		// The route id is taken from the search reply, so GRS can only be sent after GRL has been
		// answered.
		int routeId = grl.getRoutes().get(0).getRouteId();

		handler.registerGrsReceiver((p, r) -> received(r));
		RGRS_V1 grs = await(() -> sender.sendGRS("dl", "", "", routeId));
		Route route = grs.getRoute();
		assertEquals("13路", route.getRouteName());
		// The stops are numbered from 1, the destination is the name of the last stop, and the
		// path has at least one point per stop.
		assertEquals(1, route.getStops().get(0).getIndex());
		assertEquals(route.getStops().get(route.getStops().size() - 1).getStopName(), route.getDestination());
		assertTrue(route.getPath().size() >= route.getStops().size());

		handler.registerGsrlReceiver((p, r) -> received(r));
		RGSRL_V1 gsrl = await(() -> sender.sendGSRL("dl", "", "", "火车站"));
		assertEquals(4, gsrl.getRoutes().size());
	}

	@Test
	public void liveBusesAndArrivals() {
		handler.registerGldReceiver((p, r) -> received(r));
		RGLD_V1 gld = await(() -> sender.sendGLD("dl", "", "", 701, 1006, 5));
		assertNotNull(gld.getLiveBusInfos());
		assertTrue(Integer.parseInt(gld.getLiveStops()) > 0);

		// sendGnsld goes through the handler with its own listener. The three lists line up by
		// position, so element i of each list describes the i-th route asked about.
		RGNSLD_V1 gnsld = await(() -> handler.sendGnsld((p, r) -> received(r), sender, "dl", Arrays.asList(701, 705),
				Arrays.asList(1006, 1009), Arrays.asList(5, 3)));
		List<RouteArriveInfo> arrivals = gnsld.getRouteArriveInfo();
		assertEquals(2, arrivals.size());
		assertTrue(arrivals.get(0).getArriveInfo().startsWith("l"));
		// route 705 has no real-time data: its headway
		assertEquals("s15", arrivals.get(1).getArriveInfo());
	}

	@Test
	public void liveBusWithoutDistance() {
		// Parses a reply string directly, with no server involved. The empty distance field of the
		// bus record must come out as null, not as zero.
		RGLD_V1 gld = new RGLD_V1();
		gld.createProtocolWithString("l2;701:13路:701001:辽B701001:38.92:121.63:30:1006:火车站:5:");
		assertNull(gld.getLiveBusInfos().get(0).getDistance());
	}

	@Test
	public void stopSearchIsNotAnsweredWithPlaces() {
		handler.registerGslReceiver((p, r) -> received(r));
		// Both requests are sent but only the GSL receiver is registered. If the place reply were
		// routed to that receiver, await would return it and the stop-name check would fail.
		RGSL_V1 gsl = await(() -> {
			sender.sendGPOI("dl", "", "", "港湾");
			sender.sendGSL("dl", "", "", "火车站");
		});
		assertEquals("火车站", gsl.getStops().get(0).getStopName());
	}

	@Test
	public void requestsAreSentAgainWhenTheLineComesBack() {
		handler.registerGrsReceiver((p, r) -> received(r));
		await(() -> sender.sendGRS("dl", "", "", 701));
		// Cleared so that the wait below is met only by a reply that arrives after the restart.
		reply.set(null);
		try {
			TestBus.server().stop();
			TestBus.server().start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// the backlog goes out on the new connection and is answered
		TestBus.waitFor("the GRS sent again", () -> reply.get() != null);
		// A fresh request on the new connection must be answered in the normal way.
		RGRS_V1 grs = await(() -> sender.sendGRS("dl", "", "", 701));
		assertEquals("2路", grs.getRoute().getRouteName());
	}

	@Test
	public void journeyWithOneTransferAndItsStops() {
		handler.registerGniReceiver((p, r) -> received(r));
		RGNI_V1 gni = await(() -> sender.sendGNI("dl", "", "", 38.8800, 121.5870, 38.9250, 121.6560));
		NavigationInfo trip = gni.getRgniList().get(0);
		// Mark 1 on the first trip is what this test relies on for a journey with one transfer.
		assertEquals(1, trip.getMark());

		handler.registerGnrsReceiver((p, r) -> received(r));
		// The stop request is built entirely from the ids of the trip returned by GNI, so GNI has
		// to be answered first.
		RGNRS_V1 gnrs = await(() -> sender.sendGNRS("dl", "", "", trip.getStartRouteId(), trip.getStartStopId(),
				trip.getStartMiddleStopId(), trip.getEndRouteId(), trip.getMiddleEndStopId(), trip.getEndStopId()));
		assertEquals(2, gnrs.getNgrs().size());
		assertEquals("港湾广场", gnrs.getNgrs().get(1).getStops().get(gnrs.getNgrs().get(1).getStops().size() - 1)
				.getStopName());
	}

	@Test
	public void registerLoginAndChangePassword() {
		String tel = "13900000001";
		handler.registerGscReceiver((p, r) -> received(r));
		await(() -> sender.sendGSC("dl", "", "", tel));
		// The code is read from the server's own record for this number, which only exists once
		// GSC has been answered.
		String code = TestBus.server().lastSmsCode(tel);

		handler.registerUrReceiver((p, r) -> received(r));
		RUR_V1 ur = await(() -> sender.sendUR("dl", "", "", "", "secret", tel, "", "", code));
		assertEquals("SUCCEED", ur.getPerson().getResult());

		handler.registerUlReceiver((p, r) -> received(r));
		// A wrong password is tried first; it must not stop the correct login that follows from
		// succeeding.
		RUL_V1 wrong = await(() -> sender.sendUL("dl", "", "", tel, "nope"));
		assertEquals("INVALID_USERNAME_OR_PASSWORD", wrong.getPerson().getResult());
		RUL_V1 ul = await(() -> sender.sendUL("dl", "", "", tel, "secret"));
		PersonInfo person = ul.getPerson();
		assertEquals("SUCCEED", person.getResult());
		// token and expiry are two fields of the reply
		assertTrue(person.getExpirationDate() > TestBus.NOW.toInstant().toEpochMilli());
		assertTrue(!person.getAccessToken().equals(String.valueOf(person.getExpirationDate())));

		handler.registerCpwReceiver((p, r) -> received(r));
		// The password change reuses the user id and the token from the successful login.
		RCPW_V1 cpw = await(() -> sender.sendCPW("dl", "", "", person.getUserId(), "secret", "secret2",
				person.getAccessToken()));
		assertEquals("SUCCEED", cpw.getResult());
	}

	@Test
	public void errorReplyReachesTheListenerAsNull() {
		handler.registerGrsReceiver((p, r) -> received(r));
		// Route 999 gets an error reply, which reaches the receiver as null and comes back from
		// await as null.
		RGRS_V1 grs = await(() -> sender.sendGRS("dl", "", "", 999));
		assertNull(grs);
	}
}
