// Stand-in for InstallAnywhere: plays the installer's part for the plug-ins.
// java -cp target/classes Runner [--uninstall] [NAME=value ...] <plug-in class> ...
// Sets each $NAME$, runs each plug-in in order and prints every variable at the end.
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class Runner {

    public static void main(String[] args) throws Exception {
        Map<String, Object> variables = new TreeMap<String, Object>();
        int arg = 0;
        boolean uninstall = args.length > 0 && args[0].equals("--uninstall");
        if (uninstall) {
            arg++;
        }
        for (; arg < args.length && args[arg].contains("="); arg++) {
            int equals = args[arg].indexOf('=');
            variables.put("$" + args[arg].substring(0, equals) + "$", args[arg].substring(equals + 1));
        }
        InstallerProxy ip = new InstallerProxy(variables);
        for (; arg < args.length && ip.getAbortStatus() == null; arg++) {
            Object plugin = Class.forName(args[arg]).getDeclaredConstructor().newInstance();
            if (plugin instanceof CustomCodeAction) {
                if (uninstall) {
                    ((CustomCodeAction) plugin).uninstall(new UninstallerProxy(variables));
                } else {
                    ((CustomCodeAction) plugin).install(ip);
                }
            } else if (plugin instanceof CustomCodeRule) {
                CustomCodeRule rule = (CustomCodeRule) plugin;
                rule.setRuleProxy(new IAProxy(variables));
                System.out.println(args[arg] + ": " + rule.evaluateRule());
            } else if (plugin instanceof CustomCodeConsoleAction) {
                CustomCodeConsoleAction action = (CustomCodeConsoleAction) plugin;
                action.setConsoleProxy(new IAProxy(variables));
                if (action.setup()) {
                    action.executeConsoleAction();
                }
            } else {
                showPanel((CustomCodePanel) plugin, new CustomCodePanelProxy(variables), ip);
            }
        }
        for (Map.Entry<String, Object> variable : variables.entrySet()) {
            System.out.println(variable.getKey() + "=" + variable.getValue());
        }
        if (ip.getAbortStatus() != null) {
            System.exit(ip.getAbortStatus());
        }
    }

    /** Shows the panel until Next is taken; Previous leaves it and comes back to it, closing the dialog cancels. */
    private static void showPanel(CustomCodePanel panel, CustomCodePanelProxy proxy, InstallerProxy ip) {
        boolean shown = panel.setupUI(proxy);
        while (shown) {
            String[] buttons = {"Previous", "Next"};
            int button = JOptionPane.showOptionDialog(null, panel, panel.getTitle(), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[1]);
            if (button == 1 && panel.okToContinue()) {
                shown = false;
            } else if (button == 0 && panel.okToGoPrevious()) {
                shown = panel.setupUI(proxy);
            } else if (button < 0) {
                System.out.println("Cancelled");
                ip.abortInstallation(1);
                shown = false;
            }
        }
    }
}
