// Stand-in for InstallAnywhere: what a console action may throw.
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception {
}
