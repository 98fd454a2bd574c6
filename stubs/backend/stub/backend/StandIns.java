// Part of the small stand-ins for the app's backend and for DNS, used by the tests and the
// launcher: starts both on loopback. By hand: java stub.backend.StandIns [backendPort [dnsPort [mxDomain...]]]
// (defaults 8080, 5353 and the MX domains example.com and example.org). It prints the two
// addresses and the system properties that point the app at them, then runs until stopped.
package stub.backend;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class StandIns {

    public static final int DEFAULT_BACKEND_PORT = 8080;
    public static final int DEFAULT_DNS_PORT = 5353;
    public static final String[] DEFAULT_MX_DOMAINS = {"example.com", "example.org"};

    public static void main(String[] args) throws InterruptedException {
        int backendPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_BACKEND_PORT;
        int dnsPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_DNS_PORT;
        String[] mxDomains = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : DEFAULT_MX_DOMAINS;

        final BackendServer backend = BackendServer.start(backendPort);
        final DnsStandIn dns = DnsStandIn.start(dnsPort, mxDomains);
        System.out.println("backend stand-in: " + backend.getUrl() + "   (-Dserver.url=" + backend.getUrl() + ")");
        System.out.println("DNS stand-in:     udp " + dns.getAddress() + "   (-Ddns.server=" + dns.getAddress()
                + ", MX for " + String.join(", ", mxDomains) + ")");

        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                backend.stop();
                dns.stop();
                stopped.countDown();
            }
        }));
        stopped.await();
    }
}
