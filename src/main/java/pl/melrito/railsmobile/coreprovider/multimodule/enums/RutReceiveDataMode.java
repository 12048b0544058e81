/*
 * Integer mode codes from 0 to 2, where 0 stands for UNKNOWN.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public class RutReceiveDataMode {
    public static final int UNKNOWN=0;
    public static final int TRAINSCHEDULE_LIST_ACTIVITY=1;
    public static final int WOS_LIST_ACTIVITY=2;
}
