/*
 * Plain holder for the id that Codec.getAdvertisingInfo fills in.
 */
package modules.app.main.web.util;

// The advertising id read off the main thread by Codec.getAdvertisingInfo.
public class AdvertisingInfo {

    public String advertisingId;
}
