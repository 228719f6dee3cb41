/*
 * Holds one constant string, built by concatenating four literals at compile time, in a final
 * class for other code to read.
 */
package com.alipay;

public final class Keys
{
    public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLnFDFsCC5DOrrnBULpMdEnvUzB"
    												+ "aKh9AzOP+LZgle5CoV8Q+vLAXNhzSM6MTPtaZpemCJ3EHTYmoUfGov3sJ3tAZ/CvrPdXUniwo"
    												+ "EhszQVdRZlBeCaEXDk33zZCOcgWk5wnGqKaF0T+l6QSvS8jUdKlMYpytL3FPMkuxeeIJ5jGwI"
    												+ "DAQAB";
}
