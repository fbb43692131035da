// Stand-in for InstallAnywhere: the installer variables and services a plug-in reaches through
// its proxy. Every proxy of a run shares one variable store.
package com.zerog.ia.api.pub;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.zerog.ia.api.pub.registry.ProductRegistryService;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IAProxy {

    private static final Pattern VARIABLE = Pattern.compile("\\$[^$\\s]+\\$");

    private final Map<String, Object> variables;

    public IAProxy(Map<String, Object> variables) {
        this.variables = variables;
    }

    /** Keeps the value as given under its full name, e.g. "$IS_UPGRADE$". */
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    /** Replaces each $NAME$ with the text of that variable, "" when unset, and $/$ with the file separator. */
    public String substitute(String text) {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String name = m.group();
            String value = name.equals("$/$") ? File.separator
                    : variables.containsKey(name) ? String.valueOf(variables.get(name)) : "";
            m.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        m.appendTail(result);
        return result.toString();
    }

    public Object getService(Class service) {
        if (service == ProductRegistryService.class) {
            return new ProductRegistryService();
        }
        if (service == ConsoleUtils.class) {
            return new ConsoleUtils();
        }
        if (service == Win32RegistryService.class) {
            return new Win32RegistryService();
        }
        // Other service classes give null in this stub, unlike InstallAnywhere, which offers
        // further services.
        return null;
    }
}
