package com.dalretia.pandabus.server;

import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.socket.coder.MessageDecoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.time.ZoneId;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the app's bus server, which can't be had: a small TCP server on 127.0.0.1 that answers
 * every command of the client's socket protocol from the network in stubs/data/dalian-bus.txt, buses
 * simulated from the clock, and accounts kept in memory.
 * <p>
 * Start it from the project root (the data file is read relative to it), port 18090 unless given:
 * {@code mvn -B -q compile exec:java -Dexec.mainClass=com.dalretia.pandabus.server.BusServer [-Dexec.args=PORT]}
 * <p>
 * Frames are 0xBABE, the UTF-8 byte length of the body, the command, the body. A request body is
 * cityCode;header;signature;timestamp; then the command's fields; a reply carries the request's command and
 * the body cityCode;timestamp;payload. Heartbeats (command 0) get no reply; a malformed or unknown request
 * gets the payload "error" (GNS and GNSLD an empty one). Each request and reply is logged to stdout.
 */
public class BusServer {

	public static final int PORT = 18090;
	static final Path DATA = Path.of("stubs/data/dalian-bus.txt");

	private final int port;
	private final BusNetwork network;
	private final Accounts accounts;
	private NioSocketAcceptor acceptor;

	public BusServer(Clock clock) throws IOException {
		this(clock, PORT);
	}

	public BusServer(Clock clock, int port) throws IOException {
		this.port = port;
		this.network = new BusNetwork(DATA, clock);
		this.accounts = new Accounts(clock);
	}

	public static void main(String[] args) throws IOException {
		new BusServer(Clock.system(ZoneId.of("Asia/Shanghai")), args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
	}

	public void start() throws IOException {
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("coder", new ProtocolCodecFilter(new ReplyEncoder(), new MessageDecoder()));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				Object[] m = (Object[]) message;
				int command = (Integer) m[0];
				String name = Protocols.valueOf(command) + "(" + command + ") ";
				System.out.println("<< " + name + m[1]);
				String reply = reply(command, (String) m[1]);
				System.out.println(">> " + name + reply);
				session.write(new Object[] {command, reply});
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				System.out.println("!! " + cause);
				session.closeNow();
			}
		});
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		System.out.println("Bus server for " + network.cityName + " (" + network.cityCode + ") on 127.0.0.1:" + port);
	}

	public void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose(true);
			acceptor = null;
		}
	}

	/** The last SMS code made for the tel (GSC), or null. */
	public String lastSmsCode(String tel) {
		return accounts.lastCode(tel);
	}

	/** The reply body cityCode;timestamp;payload for a request body. */
	String reply(int command, String body) {
		String[] f = body.split(";", -1);
		String header = f[0] + ";" + (f.length > 3 ? f[3] : "0") + ";";
		try {
			return header + payload(command, f);
		} catch (RuntimeException e) {
			System.out.println("!! " + e);
			return header + (command == 2 || command == 23 ? "" : "error");
		}
	}

	/** The payload for the command's fields, which start at f[4]. */
	private String payload(int command, String[] f) {
		switch (command) {
		case 1: // ASC
			return "0;key;127.0.0.1;" + port;
		case 2: // GNS
			return network.nearbyStops(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
		case 4: // GSL
			return network.stopNames(f[4]);
		case 5: // GRL
			return network.routeList(f[4]);
		case 6: // GNI
			return network.trips(Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]),
					Double.parseDouble(f[7]));
		case 7: // GRS
			return network.routeDetail(Integer.parseInt(f[4]));
		case 8: // GSC
			return accounts.sendCode(f[4]);
		case 9: // GNRS
			return network.tripStops(f[4], f.length > 5 ? f[5] : null);
		case 10: // GLD
			return network.liveDetail(Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6]));
		case 11: // GSRL
			return network.routesAtStop(f[4]);
		case 15: // OUR
			return accounts.outerLogin(f[4], f[5], f[6], f[7]);
		case 16: // UR
			return accounts.register(f[4], f[5], f[6], f[7], f[8], f[9]);
		case 17: // UL
			return accounts.login(f[4], f[5]);
		case 18: // CUN
			return accounts.rename(f[4], f[5], f[6]);
		case 19: // ULO
			return accounts.logout(f[4], f[5]);
		case 20: // CPW
			return accounts.changePassword(f[4], f[5], f[6], f[7]);
		case 21: // GPW
			return accounts.resetPassword(f[4], f[5], f[6]);
		case 23: // GNSLD
			return network.arrivals(f[4]);
		case 25: // GRLD
			return network.liveBuses(network.route(Integer.parseInt(f[4])));
		case 26: // ICI: id;name;version;balance;records;
			System.out.println("IC card " + f[4] + " " + f[5] + ": " + f[6] + " / " + f[7] + ", records " + f[8]);
			return "SUCCEED";
		default:
			throw new IllegalArgumentException("unknown command " + command);
		}
	}

	/** Writes a reply Object[]{Integer command, String body} as the frame the app's MessageDecoder reads. */
	static class ReplyEncoder extends ProtocolEncoderAdapter {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
			Object[] m = (Object[]) message;
			byte[] body = ((String) m[1]).getBytes(StandardCharsets.UTF_8);
			IoBuffer buffer = IoBuffer.allocate(12 + body.length);
			buffer.putInt(0xBABE).putInt(body.length).putInt((Integer) m[0]).put(body).flip();
			out.write(buffer);
		}
	}

}
