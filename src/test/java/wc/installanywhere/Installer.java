/*
 * Drives the plug-ins in tests. Variables live in one map under $NAME$ keys, and install,
 * uninstall and evaluate each build their proxy from that map. install reuses the single
 * InstallerProxy ip, so an abort status set by any action can be read back through ip. The static
 * helpers capture standard output, write files, and lay out an earlier install and a product
 * registry on disk for the plug-ins to read.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the installer's part in the tests: every proxy shares one variable store, as in a run.
 */
class Installer {

    /**
     * Written as the first field of every line that registry produces.
     */
    static final String VENDOR = "fb7dacdd-1ecc-11b2-ba9b-846510e8949a";

    final Map<String, Object> variables = new HashMap<String, Object>();
    final InstallerProxy ip = new InstallerProxy(variables);

    /**
     * Wraps the name in dollar signs, so set("PORT", 1) stores under $PORT$. Returns this so calls
     * can be chained.
     */
    Installer set(String name, Object value) {
        variables.put("$" + name + "$", value);
        return this;
    }

    /**
     * Uses the same $name$ wrapping as set, and gives null for a variable never set.
     */
    Object get(String name) {
        return variables.get("$" + name + "$");
    }

    /**
     * Runs the actions in the order given, all through ip, so a later action sees what an earlier
     * one stored. An InstallException stops the remaining actions.
     */
    Installer install(CustomCodeAction... actions) throws InstallException {
        for (CustomCodeAction action : actions) {
            action.install(ip);
        }
        return this;
    }

    /**
     * Builds a new UninstallerProxy over the same map on each call.
     */
    Installer uninstall(CustomCodeAction action) throws InstallException {
        action.uninstall(new UninstallerProxy(variables));
        return this;
    }

    /**
     * The proxy is set before evaluateRule, so the rule has one to read variables through.
     */
    boolean evaluate(CustomCodeRule rule) {
        rule.setRuleProxy(new IAProxy(variables));
        return rule.evaluateRule();
    }

    /**
     * Lets output take a lambda that throws checked exceptions, which Runnable cannot.
     */
    interface Step {
        void run() throws Exception;
    }

    /** What the step prints on standard output. */
    static String output(Step step) throws Exception {
        // The original stream is kept so the finally block can put it back; otherwise a failing
        // step would leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            step.run();
        } finally {
            System.setOut(out);
        }
        // Decoded with the platform default charset.
        return bytes.toString();
    }

    static Path write(Path file, String... lines) throws IOException {
        // Parents are created first because the test paths point into nested folders that do not
        // exist yet. With no lines the file is written empty.
        Files.createDirectories(file.getParent());
        return Files.write(file, Arrays.asList(lines));
    }

    /** An install on disk as an earlier installer leaves it, under the cf product directory. */
    static Path previousInstall(Path dir, String code, int port, int proxyPort, String version,
            String... serviceConf) throws IOException {
        // For dir a this writes a/wc/cf/db/cfs.cfg with both ports and the code,
        // a/wc/cf/db/version.txt, and a/wc/service/service.conf.
        Path db = dir.resolve("wc/cf/db");
        write(db.resolve("cfs.cfg"), "BROWSER_COMMUNICATION_PORT=" + port,
                "SAP_COMMUNICATION_PORT=" + proxyPort, "PRODUCT_CODE=" + code);
        write(db.resolve("version.txt"), version);
        write(dir.resolve("wc/service/service.conf"), serviceConf);
        return dir;
    }

    /** The product registry: each location registered under the vendor id of the plug-ins. */
    static void registry(Path file, Path... locations) throws IOException {
        StringBuilder lines = new StringBuilder();
        for (Path location : locations) {
            // One line per location: the vendor, Product, 1.0, then the path.
            lines.append(VENDOR + ",Product,1.0," + location + "\n");
        }
        Files.write(file, lines.toString().getBytes());
        // The property stays set for the rest of the JVM, so a later test that never calls
        // registry still sees this file.
        System.setProperty("ia.product.registry", file.toString());
    }
}
