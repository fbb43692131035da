// Stand-in for InstallAnywhere: the installer's output stream.
package com.zerog.ia.api.pub;

import java.io.PrintStream;

public class IASys {

    public static final PrintStream out = System.out;
}
