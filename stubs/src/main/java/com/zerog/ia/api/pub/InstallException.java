// Stand-in for InstallAnywhere: what an action may throw.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
