// A small stand-in for DNS, used by the tests and the launcher: a UDP responder on 127.0.0.1 that
// answers MX queries for the domains it is given (an MX record pointing to mail.<domain>) and
// NXDOMAIN for every other name. dnsjava is pointed at it by the system property
// dns.server=127.0.0.1:PORT (see useForLookups()).
package stub.backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

public class DnsStandIn {

    private static final long TTL = 60;

    private final DatagramSocket socket;
    private final Set<String> mxDomains = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Thread thread;

    private DnsStandIn(int port, String... domains) throws SocketException {
        for (String domain : domains) {
            addMxDomain(domain);
        }
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "dns-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts the responder on 127.0.0.1 (port 0 = any free port).
     */
    public static DnsStandIn start(int port, String... mxDomains) {
        try {
            return new DnsStandIn(port, mxDomains);
        } catch (SocketException e) {
            throw new IllegalStateException("DNS stand-in cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * "127.0.0.1:PORT", the value for the system property dns.server.
     */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        socket.close();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void addMxDomain(String domain) {
        mxDomains.add(normalize(domain));
    }

    /**
     * Points dnsjava at this responder: sets dns.server and makes dnsjava read its settings
     * again. Lookup keeps its default resolver and its caches in static fields, made the first
     * time Lookup is used, so a changed dns.server only counts after Lookup.refreshDefault().
     */
    public DnsStandIn useForLookups() {
        System.setProperty("dns.server", getAddress());
        ResolverConfig.refresh();
        Lookup.refreshDefault();
        return this;
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // closed by stop()
                return;
            }
            try {
                byte[] query = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), packet.getOffset(), query, 0, packet.getLength());
                byte[] answer = answer(new Message(query)).toWire(512);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                // A malformed query gets no answer; the client times out as with a real server.
                System.err.println("DNS stand-in: " + e);
            }
        }
    }

    private Message answer(Message query) {
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.AA);
        if (query.getHeader().getFlag(Flags.RD)) {
            response.getHeader().setFlag(Flags.RD);
        }
        response.getHeader().setFlag(Flags.RA);
        Record question = query.getQuestion();
        if (question == null) {
            response.getHeader().setRcode(Rcode.FORMERR);
            return response;
        }
        response.addRecord(question, Section.QUESTION);
        Name name = question.getName();

        String domain = normalize(name.toString());
        if (!mxDomains.contains(domain)) {
            response.getHeader().setRcode(Rcode.NXDOMAIN);
            return response;
        }
        if (question.getType() == Type.MX) {
            try {
                Name exchange = Name.fromString("mail." + domain + ".");
                response.addRecord(new MXRecord(name, DClass.IN, TTL, 10, exchange), Section.ANSWER);
            } catch (IOException e) {
                response.getHeader().setRcode(Rcode.SERVFAIL);
            }
        }
        // A known domain asked for another type: NOERROR with no answer.
        return response;
    }

    private static String normalize(String domain) {
        String d = domain.trim().toLowerCase(Locale.ROOT);
        while (d.endsWith(".")) {
            d = d.substring(0, d.length() - 1);
        }
        return d;
    }
}
