/*
 * Stand-in for the MoCubed app server (ServerUrlConfig, paths /mobileapp/mocubed/...) and for PubChem's REST service
 * (PubChemSearch3DStructureProcessAsync, PubChemSearchingActivity), which cannot be reached here.
 * It does the real work with Debian's mopac (MOPAC 22) and obabel (Open Babel); PubChem is replaced by the small
 * compound table compounds.tsv next to this file (CID, name, SMILES).
 *
 * Start:  java stubs/club/priridor/standin/MoCubedServerStandIn.java <port> [latest app version]   (from the repository root)
 * Point the app at it: -Dmocubed.server=localhost:<port> -Dmocubed.pubchem=http://localhost:<port>
 * In a test: new MoCubedServerStandIn(0, "1.0").start() listens on a free port, getPort() tells which; stop() ends it.
 */
package club.priridor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class MoCubedServerStandIn {
    public static final Path COMPOUND_TABLE = Paths.get("stubs/club/priridor/standin/compounds.tsv");
    private static final String APP = "/mobileapp/mocubed";
    private static final String END_OF_CONFIG = "-----END_OF_CONFIG-----";
    private static final long JOB_TIMEOUT_SECONDS = 280;

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final String latestVersion;
    private Map<String, String[]> compoundsByCid;      // CID -> {name, SMILES}
    private Map<String, String> cidByCanonicalSmiles;

    public MoCubedServerStandIn(int port, String latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(threads);
        server.createContext(APP + "/mopac/process.php", answer(this::mopacJob));
        server.createContext(APP + "/mopac/process_scan_potential.php", answer(this::mopacScan));
        server.createContext(APP + "/convert3d2smi/process.php", answer(this::xyz2Smiles));
        server.createContext(APP + "/pubchem/pubchemResult.php", this::smiles2Cid);
        server.createContext(APP + "/bugs/report.php", answer(form -> {
            System.err.println("[stand-in] bug report: " + form);
            return json(false, "Report received", "");
        }));
        server.createContext(APP + "/version/version.php", answer(form -> json(false, "Latest version", latestVersion)));
        server.createContext("/rest/pug/compound/cid/", this::pubChemRest);
        server.createContext("/compound/", this::pubChemPage);
    }

    public static void main(String[] args) throws IOException {
        MoCubedServerStandIn s = new MoCubedServerStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "1.0");
        s.start();
        System.err.println("[stand-in] listening on http://localhost:" + s.getPort());
    }

    public MoCubedServerStandIn start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    /* ---------------- app server ---------------- */

    // mopac/process.php: runType "1" optimise, "2" optimise then FORCE (IR) on the optimised geometry, "3" single point
    private String mopacJob(Map<String, String> form) throws IOException {
        String mop = form.getOrDefault("mop", "");
        Path dir = Files.createTempDirectory("mocubed-mopac");
        try {
            Run opt = mopac(dir, "job", mop);
            if (opt.aux == null) return json(true, "MOPAC error", opt.error);
            if (!"2".equals(form.get("runType"))) return json(false, "OK", opt.aux);
            String arc = read(dir.resolve("job.arc"));
            int at = arc == null ? -1 : arc.indexOf("FINAL GEOMETRY OBTAINED");
            if (at < 0) return json(true, "MOPAC error", "no optimised geometry");
            String optimised = arc.substring(arc.indexOf('\n', at) + 1);
            int eol = optimised.indexOf('\n');
            String keywords = optimised.substring(0, eol);
            keywords = keywords.contains("BFGS") ? keywords.replace("BFGS", "FORCE") : "FORCE " + keywords;
            Run force = mopac(dir, "force", keywords + optimised.substring(eol));
            return force.aux == null ? json(true, "MOPAC error", force.error) : json(false, "OK", force.aux);
        } finally {
            delete(dir);
        }
    }

    // mopac/process_scan_potential.php: header (4 lines) + geometry 0, then END_OF_CONFIG + geometry k; one job each
    private String mopacScan(Map<String, String> form) throws IOException {
        String[] pieces = form.getOrDefault("mop", "").split(END_OF_CONFIG);
        String[] first = pieces[0].split("\n", 5);
        if (first.length < 5) return json(true, "MOPAC error", "no geometry");
        String header = first[0] + "\n" + first[1] + "\n" + first[2] + "\n" + first[3] + "\n";
        pieces[0] = first[4];
        List<String> auxs = new ArrayList<>();
        Path dir = Files.createTempDirectory("mocubed-scan");
        try {
            for (int k = 0; k < pieces.length; k++) {
                Run run = mopac(dir, "geo" + k, header + pieces[k].replaceAll("^\\s*\n|\\s+$", "") + "\n");
                if (run.aux == null) return json(true, "MOPAC error in geometry " + k, run.error);
                auxs.add(run.aux.trim());
            }
        } finally {
            delete(dir);
        }
        return json(false, "OK", String.join("\n" + END_OF_CONFIG + "\n", auxs));
    }

    private static class Run {
        String aux;
        String error;
    }

    private Run mopac(Path dir, String name, String mop) throws IOException {
        Files.write(dir.resolve(name + ".mop"), mop.getBytes(StandardCharsets.UTF_8));
        exec(dir, null, "mopac", name + ".mop");
        Run run = new Run();
        String aux = read(dir.resolve(name + ".aux"));
        if (aux != null && aux.contains("HEAT_OF_FORMATION")) {
            run.aux = aux;
        } else {
            String out = read(dir.resolve(name + ".out"));
            Matcher box = Pattern.compile("(?s)termination messages reported in this calculation(.*?)JOB ENDED").matcher(out == null ? "" : out);
            run.error = box.find() ? box.group(1).replaceAll("[ *]*\n[ *]*", "\n").trim() : "MOPAC wrote no results";
        }
        return run;
    }

    // convert3d2smi/process.php: one or several xyz blocks -> canonical SMILES (several molecules joined by ".")
    private String xyz2Smiles(Map<String, String> form) throws IOException {
        Path dir = Files.createTempDirectory("mocubed-smi");
        try {
            Files.write(dir.resolve("input.xyz"), form.getOrDefault("xyzFile", "").getBytes(StandardCharsets.UTF_8));
            List<String> smiles = new ArrayList<>();
            for (String line : exec(dir, null, "obabel", "-ixyz", "input.xyz", "-ocan", "-xn").split("\n")) {
                if (!line.trim().isEmpty()) smiles.add(line.trim());
            }
            return smiles.isEmpty() ? json(true, "Open Babel read no molecule", "") : json(false, "OK", String.join(".", smiles));
        } finally {
            delete(dir);
        }
    }

    // pubchem/pubchemResult.php?smiles=: {"cid":"<CID>"} from the compound table, or notData
    private void smiles2Cid(HttpExchange ex) throws IOException {
        String smiles = query(ex).getOrDefault("smiles", "");
        // Only SMILES whose canonical form matches an entry in compounds.tsv find a CID here, so a
        // compound PubChem knows but the table lacks gives notData.
        String cid = smiles.trim().isEmpty() ? null : compoundIndex().get(canonical(smiles.trim()));
        send(ex, 200, cid == null ? "notData" : "{\"cid\":\"" + cid + "\"}", "application/json");
    }

    /* ---------------- PubChem ---------------- */

    // rest/pug/compound/cid/<cid>/record/SDF/?record_type=3d... and rest/pug/compound/cid/<cid>/description/XML
    private void pubChemRest(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/rest/pug/compound/cid/".length()).split("/");
        // A CID missing from compounds.tsv gets 404 here even where PubChem has a record for it.
        String[] compound = compounds().get(path[0]);
        if (compound == null) {
            send(ex, 404, "Status: 404\nCode: PUGREST.NotFound\nMessage: No CID found\n", "text/plain");
        } else if (path.length > 2 && path[1].equals("record") && path[2].equals("SDF")) {
            Path dir = Files.createTempDirectory("mocubed-sdf");
            try {
                // The query string, record_type=3d included, is ignored: every SDF is built by
                // obabel --gen3d from the table's SMILES, unlike PubChem, which serves its stored
                // 3D conformer for record_type=3d and a 2D record without it.
                String sdf = exec(dir, compound[1] + " " + path[0] + "\n", "obabel", "-ismi", "-osdf", "--gen3d");
                send(ex, sdf.contains("V2000") ? 200 : 500, sdf, "chemical/x-mdl-sdfile");
            } finally {
                delete(dir);
            }
        } else if (path.length > 2 && path[1].equals("description") && path[2].equals("XML")) {
            // The reply carries only the CID and the Title, unlike PubChem, whose description XML
            // also holds Description entries with their source names and links where it has any.
            send(ex, 200, "<?xml version=\"1.0\"?>\n<InformationList xmlns=\"http://pubchem.ncbi.nlm.nih.gov/pug_rest\">\n"
                    + "  <Information>\n    <CID>" + path[0] + "</CID>\n    <Title>" + xml(compound[0]) + "</Title>\n"
                    + "  </Information>\n</InformationList>\n", "application/xml");
        } else {
            send(ex, 400, "Status: 400\nCode: PUGREST.BadRequest\n", "text/plain");
        }
    }

    // compound/<cid>: the page the app's WebView loads
    private void pubChemPage(HttpExchange ex) throws IOException {
        String cid = ex.getRequestURI().getPath().substring("/compound/".length());
        String[] compound = compounds().get(cid);
        if (compound == null) {
            send(ex, 404, "<html><body>Not found</body></html>", "text/html");
        } else {
            // A bare page with name, CID and SMILES, where PubChem serves its full compound
            // summary page.
            send(ex, 200, "<html><head><title>" + xml(compound[0]) + "</title></head><body><h1>" + xml(compound[0])
                    + "</h1><p>CID " + cid + "</p><p>SMILES " + xml(compound[1]) + "</p></body></html>", "text/html");
        }
    }

    private synchronized Map<String, String[]> compounds() throws IOException {
        if (compoundsByCid == null) {
            Map<String, String[]> table = new LinkedHashMap<>();
            for (String line : Files.readAllLines(COMPOUND_TABLE, StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length == 3 && f[0].matches("\\d+")) table.put(f[0], new String[]{f[1], f[2]});
            }
            compoundsByCid = table;
        }
        return compoundsByCid;
    }

    // canonical SMILES (no stereo marks) -> CID, made by one obabel run over the table
    private synchronized Map<String, String> compoundIndex() throws IOException {
        if (cidByCanonicalSmiles == null) {
            StringBuilder in = new StringBuilder();
            for (Map.Entry<String, String[]> e : compounds().entrySet()) {
                in.append(e.getValue()[1]).append(' ').append(e.getKey()).append('\n');
            }
            Map<String, String> index = new LinkedHashMap<>();
            Path dir = Files.createTempDirectory("mocubed-can");
            try {
                for (String line : exec(dir, in.toString(), "obabel", "-ismi", "-ocan", "-xi").split("\n")) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length == 2) index.put(f[0], f[1]);
                }
            } finally {
                delete(dir);
            }
            cidByCanonicalSmiles = index;
        }
        return cidByCanonicalSmiles;
    }

    private String canonical(String smiles) throws IOException {
        Path dir = Files.createTempDirectory("mocubed-can");
        try {
            return exec(dir, smiles + "\n", "obabel", "-ismi", "-ocan", "-xi", "-xn").trim();
        } finally {
            delete(dir);
        }
    }

    /* ---------------- plumbing ---------------- */

    // runs a program in dir, feeding it stdin; returns its standard output (stderr goes to the log)
    private static String exec(Path dir, String stdin, String... command) throws IOException {
        Process p = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(dir.resolve("stderr.log").toFile()).start();
        try (OutputStream os = p.getOutputStream()) {
            if (stdin != null) os.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!p.waitFor(JOB_TIMEOUT_SECONDS, TimeUnit.SECONDS)) p.destroyForcibly();
        } catch (InterruptedException e) {
            p.destroyForcibly();
            Thread.currentThread().interrupt();
        }
        return out;
    }

    private interface Job {
        String run(Map<String, String> form) throws IOException;
    }

    // an app-server page: the form fields in, the JSON reply out with HTTP 200; a failure of the stand-in itself gives 500
    private static HttpHandler answer(Job job) {
        return ex -> {
            String json;
            try {
                json = job.run(form(ex));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, String.valueOf(e), "text/plain");
                return;
            }
            send(ex, 200, json, "application/json");
        };
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // the one-line reply the app parses: {"error":..,"message":..,"res_content":..}
    static String json(boolean error, String message, String resContent) {
        return "{\"error\":" + error + ",\"message\":\"" + escape(message) + "\",\"res_content\":\"" + escape(resContent) + "\"}";
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // form fields of a POST body (any content type), k1=v1&k2=v2 URL-encoded
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return decode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return decode(q == null ? "" : q);
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String read(Path file) throws IOException {
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    private static void delete(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
