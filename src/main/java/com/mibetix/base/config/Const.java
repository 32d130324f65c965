/*
 * Gathers process-wide constants shared across the SDK: a main-thread Handler, timeouts, the
 * version string, a cache directory path, inline PNG images, the device country, several
 * hex-encoded strings and a flag telling whether the video module is present. All are set once
 * when the class is initialized, in textual order, with the static probe block running after the
 * fields above it. Because CreativePath reads the global application context during that
 * initialization, the class must not be touched before ContextHolder holds a context, or its first
 * use fails.
 */
package com.mibetix.base.config;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.crypto.CryptoUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@Keep
public class Const {
    
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it; one instance is shared by all callers.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    
    /**
     * Raw value with no unit conversion, unlike the two timeouts below.
     */
    public static final long GET_GAID_TIMEOUT = 500;
    /**
     * Both deep-link timeouts are in milliseconds: 15 seconds becomes 15000 and 8 seconds becomes
     * 8000.
     */
    public static final long DEEP_LINK_PARSE_TIMEOUT = TimeUnit.SECONDS.toMillis(15);
    public static final long DEEP_LINK_PARSE_TIMEOUT_EXC = TimeUnit.SECONDS.toMillis(8);
    
    @Keep
    public static String getVersionNumber() {
        return "4.3.1_pa";
    }
    
    
    /**
     * Resolved once at class load from the app cache directory; it ends with a slash so a file
     * name can be appended directly, and the directory itself is not created here.
     */
    @Keep
    public static final String CreativePath =  ContextHolder.getGlobalAppContext().getCacheDir().getAbsolutePath() + "/creative/";
    
    /**
     * Images are embedded as base64 PNG data URIs, so a view that accepts a data: source can show
     * them with no file or network access.
     */
    public static final String STAR_FULL = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACkAAAAnCAYAAACSamGGAAAAAXNSR0IArs4c6QAAAu5JREFUWAnNmFuITVEYx2fcMpQacmdcxsi4NKGQJmqYzpDbk6h5UPMwMRTNi3jh0YORhBo1b8qDF+OBUS4lSYknxUhIQiHlURq/v2Y702qf9a19OXN89Wuvb33f+tb/rLP2Xmef6qHbO6tytMnUug5n4AHYVug3c8aZGckS+khvgzUwB35DZhuTuUKxQCPNvcPuDK4HhtuZL3mKPOuoOeL4qd28RNagYJujogl/s9OXys1LpG6UOLsQ15m0Lw+Ri5i01Fe7ilhHUlFufh4iz7lFHf+44yd2s4qcxYy7jVmXEF9n5HjDWUUe9FYvBjPtzSwitYonijq8La3kDm+GJ5hFpPZikhPrikeHN5RkkloqNcJ0WAj7IIlp5U/BC/gCg/AZTKuO+YExm1HLQI8WXSWsHhbAJMjLflHoA7yBV/ASJPw1fKwq9Cv+1ySyndZaWA4NMA/GQyVNKxyJfiaRQ5VUEzK3bpyukMQK5vRI5CXYBP/jinayN7ujR9BDRFonBymjat0I7NWMkUi1b8IW+CGnwtaFwJ5Iw0iR6rsHrVGwQtf9CNQW/GeuSAWeQhvogTvadgyB19xJS504AySuh3fugDL6WxF4N65+3EpGee9ptMC3qKOM18OlBGpOn0jF74OORh1f5TAtQDMCL/qKWyI19iuc9BXJEOtD4CNrfIhI1dB5Xg6bElI0VGRzSLEUOXUhY0JFzg0pliJnRciYUJFTQ4qlyKmrGtg13xoXInIaRWZahTLEm6yxISJXUmSCVShDfLU1NlSkVSdL3NyXISL1ahFqd0jcDudDB5Cn/zK9FiJSL2KWvSVhDxTgFhyFjWA+qMlZzM3jvTEtkfp72bexnxOXsHq4ASPtMY6erxtAwkvZWALefWmJXEqBmpjq3+nrBH1V+op9rx5PiGsL6MPo1TXOvPvSEtniVBzEPwQN0OvELFcfRlunHdxt0OobbImsZfBP+ASnQZNcBq1kGtOKXwVtgw7Qu7XqT4SS9gfgwW9/42RPkAAAAABJRU5ErkJggg==";
    
    public static final String STAR_EMPTY = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACkAAAAnCAYAAACSamGGAAAAAXNSR0IArs4c6QAABRlJREFUWAm1WGtsFFUUPq3Usi3QLhSUWqCAQCtFI8hDrDEBBapYjCSgCYlGIkREovJD1B/y+EWCqFGDQUNIjIn4ShCNiQSpIRLEpgYCETBKK+9njaClVlq/b2buvTOT2Z3Zme1Jvj3n3Oc35763oGf7eMmjlKKtz4D1QBMQLo2HQsv0CS2RW4EtKD4HmAhUAteBxFKYuAXTQC3MBY47BPpJx06s8knydR+b53x+bDdfJFNg0OBjcQf8+3xpsdx8keRCsWXw3cqiftvtxLXzQXIkOjdDW/2YSFE/xWcCjMXKiavzQfIN3XnVwyJDZ4rUrdJJMDyOOyOqnZTkzehonu5sJKJIGfaISHGFbYvcCmOKcuLopCSf0Z1WzhJJc604UvWQsqgTzc0kJBnFVzST6oXatAz6hUUqjZGcq5xcdRKSnIv2icUIVkz19l06XKRmuTvtfbeTi53LsZhGw7XAYKAacCYgrNoV+AkQRrP1E5F/TjGTkV8NHAbOAceAs0CoFARcMIaiVg3ArYWaxEYDI4ASwCtjl6BUBpIsefJrkZaXvHVsrwvqBPAbcBQ4ApD4r8ApaTzEfEtIchGsScBtwBigCtCTCXZmqZgmMv2DzPkqp/lFkdPfKi+KZoQV6RaS7IlSyypThu9IYdRKKkUG4qLDFR1VLu4TudQicgWB6zgj0n4wak0hyWUo/a6nRvp2kf4Y4X6joIGSYTaxG/p6iiVyuv8TuYaA/Y0Rv3rcQSv8P9QcVs1vVHPyXqR8DxRYOcUDRSa/aUdLFe1t3dMtsvcpRLvZ3dNSzM3NhU7KHmhzcnReRoWn8XWt7gq9Z5Ng03w/wZUkyE4VSdo7gJnAn3Sku9P+Ms6l3pTOSyL7lmKuclFreRYENypPDbfyqe8CfnInSP2HGPo7PUl5cUiw6VERaiOPg+DHxvVGUqVzUswBuOHasn+FyIW9ysuP7jgt0rzST/AFP0F2FhRJRYKbd6tyLD1tk8gQrrGEwsWxH0dm11V3Q/eD4C53grLdc1KlKd0GYwZgxuLAOpWXTB9c6ye4PBNBdpSNJPN3AzXACTrCIWr71DJj/7QfwCL5XVVnAOpB0LtPq1xHh5FksYvAq055+9TQTgyDp46RLSD4g3GDrSgkWZPnuS08FpNIH/7JoWWAtrIYUUnW6zaSbkUlvGRpwaUzXKKSvEU3lbpJm7GM/nzyaBmvrSxGVJI4zB0pKlNWPJ1CJM2UGS5f1uH2kl2i3MwHoQkTvmK6AdL1F3bVbfbCGjQR9/d7RMp5RQ2QAeOwU5xVGXh7OLuHSvHpKCTrUOdGq156gvtxZTd1vcMmd3iDafr8HpFf3sJdfj6u0UtwzTOzxSpUhsv+OV66LOF5+5VjB6qoJO3K5eTryL/tNjm+Ya6dV6le3fY59tUv8Ph4Aq+ihSKlzsjmOC+jzMlJumfezCknd4jsnIUL/jt+gnwjPAggjEp68IrZKrKrAS+Y90T4ceWIpBHMjewShaRpsRCjvnseHlYv4+9RDLOR4zDxt4XMBr4BngemA96Nmh/1XSMuKz8iS8soLB6zMHWyMbJdMFiKO+8FIEUnQH5G2ipgJ4CQBcpUpL4GNHhz+QjQVTJeLlgnLJJjUSaI4GWk46Zq/e3MIda9wfYLw8YpwCgfNZmeKln3yzCSM0yjlnUMv8uAMcBmKyX6Dz+mFlgEeKeByAPZmgkjmUblK8AZYA3ATjYBjGQcYfg+AnjMLgaOAGy/L5BR/gdh3B5llTJohgAAAABJRU5ErkJggg==";
    
    public static final String CLOSE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAxZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Mzg0RDZCRjBFQTEwMTFFNzlGNzRDQjQ3NjFCNTY1NkUiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Mzg0RDZCRUZFQTEwMTFFNzlGNzRDQjQ3NjFCNTY1NkUiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgTWFjaW50b3NoIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9IjlEN0NFODM2MTlGNzIyMzgzQTU0MTc0NDZCMzY0RkZFIiBzdFJlZjpkb2N1bWVudElEPSI5RDdDRTgzNjE5RjcyMjM4M0E1NDE3NDQ2QjM2NEZGRSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PpPb4jcAAAWrSURBVHja7JxLbFVFGMfvuVdaQ40IPmgMikob2yIR7cNg0EQXrtSN1Q2REKKJpixcEpFaX3Gl7KBQISXBROMG0VDENEQXJaGWTY1AL0nRlZFqi6HyTI//id8kX8Y5PWfunZlz7uNLfml7O2fmm/+dM2fOPL4gDMNc3aItqAuULYEC0Aa6wTrQCh4Ed4HbwW2U7jL4G8yAaVAEk2AcnAVhNQm0FDwPXgTPgbvLzO8iOA6OgG/BP5UqUCfoAy+zlmHbREv7Cuyh1lURAj0DdtJPnc2BH8EE+IVuod/Bn+AqpbkV3Ama6RbsIMGfBndE5CvyHAAnrNZGCGSJDjAS6u086AfdoFBGGQXKo5/y1NkI+WKlXjYyaQQfgGuKo+LvYbABBBa/CElAeQ9ryr4OPiTfUhXoITCuOHcD7AX3ORAlClHWIJXNbZx8TEWgXnBJcegkeMyjMCqi7DHFp0vkq1eB3gYLzIl50AfyKYojyZMv88y/BfLZuUDivv9U+YbOgrUZEEZlLfnG7RPT/tC0UFWc78GyDIojWUY+cvvYlUDblYK+AA0ZFkfSQL5ye8u2QC8pfc6XZY5nfFMgn3mf1GtLIPGYnGOZj1ZIy9G1pFFWj7kkQ4Akmf7EMj2X8T4nSZ/EO+6JuC87LsMB5VHeUcHi8FciPgQYKFWgFnCFZdRXBeJI+li9rlBdjQU6qoyQ8wYd4krPFV5p+NAIqE78BddIoI3s4ptgvYE4cqi/29FLqlrR3VTemKFI66lu0jaaCMRbz37DbzJUrg0cirNfKc+05Q6ya48mFahTeTNfY1jokAeRdOIMlZDPKmWq5PEkAvGCD1ly3qZIUfmX+qJ8kOUzGCdQE7jMLuixXIkgY+LkaIZS2l/qJJua+BWW+GdHlQkyJI5kkuXZu5hAn7OE72TodnApTo7qKm04SiDhxB8sYXdG+gzX4gi6WN6/RQnUxhLNWn5bL7WSPsSR47dZVkaLTqBXWYLDnsYti1XWlziSr1k5W+TnebZE9ij7fdLBIqVYoXwNHGCfbQVDIK9Zw/+M/i9NXPc6WHC0SsvrvE63cHiYKbjJ8evBYi3Dd8uRbGLlHdHdYqcddNCmIhVSEkfwBCvztE6gaZbgXg8O6UQqpiROjuosbVon0AxL0OTJKZ1IaYgjWMrKnpGf890d10AD6yR9meigz4EW9tl50A5uet5QJsW4DhpzmqeHtCUed5wNKeLk6O+9i/jnwpbEbX/ht9iKGuyDVuhusahO+v4afIqtZmVeiHvM99TgOCj2Me9joJi08mmIpB0o5pUnh7Q2Rx1y0tcHk9cSW9bOfi/qOunNDl9Ws/42r95BW3xOd1TCfFCi6Q7hyEWWqKuGZhQTTZipU679NTQnvZPleTDppH3RQWWyuKohmEo6aa8u+zxZA+tiG0yWfQQHylw43JfSyuq+EvM6ZLJwqHZYpkvP91TY2vwaZfN5Z9LNC8dK/GYKbFvJHs+7O06WMDThrf2Yj+0vgltAs+f9Qc1Ursk16vaXp0w3UI0oG6gCz5V23fLG4lpPnECtyha8bVUk0DZlC16rjU2cV1M+qGLzwAv/4t8rdxvwhDJ4rPRtwFPKNuDG+kby6I3ksUMYk7Nh9aMINXSYZbur41C7lIKOV8BxqO8Un3e5Og4lxw+qSGdAe0aPHJzRiOP0QJ1kR/j/I5lvZGQwGZAv6pHMHaXkZ/tQ74mUD7x0kA/cUjnUyw+86I6FD9ImbV/CrAqjj4W3lpO3rcACH4X/HebnxgMLuBImKrDADfIp9cACSUNTFGmOuyssPzRFF+VVjCjLamgKF8FNngXvUiCSqOAmP7DgJhdigps8oAQ3Wb5IcJP3wWilhMcRQZTerIfHibcmCrD0guUAS99QgKX5agzR1QMeAQ+D1dTClishumbp569girbpnqrGEF31IG/VbP8KMAAoQhZC6F7mzgAAAABJRU5ErkJggg==";
    /**
     * Read from the default locale only once; later locale changes are not picked up, and a locale
     * with no country gives an empty string.
     */
    public static String COUNTRY = Locale.getDefault().getCountry().toUpperCase();
    /**
     * Starts false and is overwritten by the static block below, which runs after this
     * initializer.
     */
    public static boolean hasVideoLib = false;
    private static final String pwd = "6F46756B794C5535777A3534494150326F72503155325177644E447267494849";
    /**
     * The hex text in pwd is turned into bytes and then into a String with the platform default
     * charset; the field is public and not final, so other code can replace it.
     */
    public static String commonPwd = new String(CryptoUtils.hexToBytes(pwd));
    /**
     * Fixed absolute addresses, not built through ApiConfig, so changing ApiConfig.host or
     * SdkConfig.useHttps leaves them as they are.
     */
    public static final String CT_AD_CHOICE_ICON_URL = "https://cdn.image.adcdn.example/static/image/20/20/1565072657085.png";
    public static final String CT_AD_CHOICE_LINK_URL = "http://www.adsdk.example/privacy-policy.html";
    
    /**
     * Kept as hex text; unlike pwd, nothing in this class converts these three values, and being
     * non-final they can be reassigned at runtime.
     */
    public static String DOWNLOAD = "2CC40515FEA361A75F40E06EAACAD7C855486B7EE05447137153F04C4E4CC60F6FC50E85854066D783397C61E9291138";
    
    public static String PUBLIC_DOWNLOAD = "2CC40515FEA361A75F40E06EAACAD7C8B5040F53CE38A9F180E5BD2B3C578757E1206CB4AF80A97C103FE600F91A3A0A57645A6B950AEDAE19783CBEE9B22427";
    
    public static String ADDACTION = "FD9C20292540BDEAFBD8706114DA23485F5E3C2AE4250B6A8683F52DF98A0AA0B3CE77FF474AC71A1F55EFF3511900DABF8F78A4392A2B27381047E476F689AF";
    
    // Detect whether the optional video module is on the classpath
    static {
        // Class.forName with a single name also initializes the probed class, running its static
        // initializers if it is found; a ClassNotFoundException just leaves the flag false.
        try {
            Class.forName("com.mibetix.video.core.MibeTixVideo");
            hasVideoLib = true;
        } catch (ClassNotFoundException e) {
            hasVideoLib = false;
        }
    }
    
    /**
     * Declared after the static block, but as a compile-time constant it is inlined and never
     * depends on initialization order.
     */
    public static final String DEFAULT_SLOTID = "80434588";
    
}
