/*
 * Wraps the Wi-Fi and connectivity system services of one Context in a lazily created shared
 * instance and answers questions about network state: whether Wi-Fi or mobile data is the active
 * connected network, airplane mode, the first non-loopback IPv4 address, and Wi-Fi connection
 * details. The Wi-Fi detail methods switch Wi-Fi on when it is off, read the connection info, then
 * switch it off again. Both managers are fetched once in the constructor and reused by every
 * method.
 */
package app.net.wifi;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

    private volatile static NetworkUtil instance = null;

    private Context context = null;
    private WifiManager wifiManager = null;
    private ConnectivityManager connectivityManager = null;

    private NetworkUtil(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtil getInstance(Context context) {
        // Once set, the instance is returned as is and the Context argument of later calls is
        // ignored.
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                instance = new NetworkUtil(context);
            }
        }
        return instance;
    }

    /**
     * True only when the active network is connected and is Wi-Fi or mobile; other network types
     * return false.
     */
    public boolean canUseNetwork() {
        return this.isWifiConnected() || this.isMobileConnected();
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * Walks every interface and its addresses in enumeration order and returns the first IPv4
     * address that is not loopback, in dotted form; null when none is found or the interfaces
     * cannot be listed.
     */
    public String getLocalIpAddress() {
       try {
           for(Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
               NetworkInterface networkInterface = enNetI.nextElement();
               for(Enumeration<InetAddress> enAddrs = networkInterface.getInetAddresses(); enAddrs.hasMoreElements(); ) {
                   InetAddress inetAddress = enAddrs.nextElement();
                   if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                       return inetAddress.getHostAddress();
                   }
               }
           }
       } catch (SocketException e) {
           e.printStackTrace();
       }
       return null;
   }

    public WifiInfo getWifiInfo() {
        boolean isEnabled = wifiManager.isWifiEnabled();
        // Wi-Fi is turned on only for the read and turned off again only if it was off before, so
        // a radio that was already on is left alone.
        if (!isEnabled) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo result = wifiManager.getConnectionInfo();
        if (!isEnabled) {
            wifiManager.setWifiEnabled(false);
        }
        return result;
    }

    /**
     * propIndex selects one field by a single-bit code: 1 BSSID, 2 SSID, 4 MAC address, 8 link
     * speed, 16 IPv4 address; any other value returns an empty string.
     */
    public String getWifiInfo(int propIndex) {
        boolean isEnabled = wifiManager.isWifiEnabled();
        if (!isEnabled) {
            wifiManager.setWifiEnabled(true);
        }

        String result = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        switch (propIndex) {
            case 1:
                result = wifiInfo.getBSSID();
                break;
            case 2:
                result = wifiInfo.getSSID();
                break;
            case 4:
                result = wifiInfo.getMacAddress();
                break;
            case 8:
                result = String.valueOf(wifiInfo.getLinkSpeed());
                break;
            case 16:
                int ip = wifiInfo.getIpAddress();
                // The int is read low byte first, each >>>= 8 moving the next byte down:
                // 0x0100A8C0 gives 192.168.0.1.
                result = new StringBuffer().append((ip & 0xff))
                        .append(".").append(((ip >>>= 8) & 0xff))
                        .append(".").append(((ip >>>= 8) & 0xff))
                        .append(".").append(((ip >>>= 8) & 0xff))
                        .toString();
                break;
        }

        if (!isEnabled) {
            wifiManager.setWifiEnabled(false);
        }
        return result;
    }

    /**
     * Same codes as getWifiInfo(int), but many fields come from one read and one Wi-Fi toggle;
     * result[i] answers propIndexs[i], and an unknown code leaves that slot null.
     */
    public String[] getWifiInfos(int[] propIndexs) {
        String[] result = new String[propIndexs.length];

        boolean isEnabled = wifiManager.isWifiEnabled();
        if (!isEnabled) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip;
        for (int i = 0; i < propIndexs.length; i++) {
            switch (propIndexs[i]) {
                case 1:
                    result[i] = wifiInfo.getBSSID();
                    break;
                case 2:
                    result[i] = wifiInfo.getSSID();
                    break;
                case 4:
                    result[i] = wifiInfo.getMacAddress();
                    break;
                case 8:
                    result[i] = String.valueOf(wifiInfo.getLinkSpeed());
                    break;
                case 16:
                    ip = wifiInfo.getIpAddress();
                    result[i] = new StringBuffer().append((ip & 0xff))
                            .append(".").append(((ip >>>= 8) & 0xff))
                            .append(".").append(((ip >>>= 8) & 0xff))
                            .append(".").append(((ip >>>= 8) & 0xff))
                            .toString();
                    break;
            }
        }

        if (!isEnabled) {
            wifiManager.setWifiEnabled(false);
        }
        return result;
    }

    /**
     * Unlike the methods above it does not switch Wi-Fi on, so it formats whatever the current
     * connection info holds; an address int of 0 gives 0.0.0.0.
     */
    public String getWifiIpAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        return new StringBuffer().append((ip & 0xff))
                .append(".").append(((ip >>>= 8) & 0xff))
                .append(".").append(((ip >>>= 8) & 0xff))
                .append(".").append(((ip >>>= 8) & 0xff))
                .toString();
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isAirplainMode() {
        ContentResolver cr = context.getContentResolver();
        // Before API 17 the setting is read through Settings.System, from then on through
        // Settings.Global; in both cases a missing value counts as off through the default 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (Settings.System.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        } else {
            return (Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        }
    }

    /**
     * Looks only at the active network: true when it exists, is connected and its type equals
     * networkType, so a connected network of that type that is not the active one gives false.
     */
    public boolean isConnected(int networkType) {
        NetworkInfo activeNetInfo;
        activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == networkType);
    }

    public boolean isMobileConnected() {
        return this.isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isWifiConnected() {
        return this.isConnected(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Passes the request straight to WifiManager with no check of the current state.
     */
    public void setWifiEnable(boolean enable) {
        wifiManager.setWifiEnabled(enable);
    }

}
