/*
 * Finds the device's country from its mobile country code: the resource configuration's MCC first,
 * then the first three digits of the SIM operator. The code is looked up in a map parsed once from
 * the built-in table. An unknown or unreadable code gives an empty string.
 */
package ms.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The country of the device's mobile country code (MCC), from the configuration or the SIM operator.
 */
public class MccUtils {

    // MCC and ISO 3166 country, as "mcc:cc" pairs (ITU-T E.212)
    private static final String TABLE = "202:gr,204:nl,206:be,208:fr,212:mc,213:ad,214:es,216:hu,218:ba,219:hr,"
            + "220:rs,221:xk,222:it,225:va,226:ro,228:ch,230:cz,231:sk,232:at,234:gb,235:gb,238:dk,240:se,242:no,"
            + "244:fi,246:lt,247:lv,248:ee,250:ru,255:ua,257:by,259:md,260:pl,262:de,266:gi,268:pt,270:lu,272:ie,"
            + "274:is,276:al,278:mt,280:cy,282:ge,283:am,284:bg,286:tr,288:fo,290:gl,292:sm,293:si,294:mk,295:li,"
            + "297:me,302:ca,308:pm,310:us,311:us,312:us,313:us,314:us,315:us,316:us,330:pr,334:mx,338:jm,342:bb,"
            + "344:ag,346:ky,348:vg,350:bm,352:gd,354:ms,356:kn,358:lc,360:vc,362:cw,363:aw,364:bs,365:ai,366:dm,"
            + "368:cu,370:do,372:ht,374:tt,376:tc,400:az,401:kz,402:bt,404:in,405:in,406:in,410:pk,412:af,413:lk,"
            + "414:mm,415:lb,416:jo,417:sy,418:iq,419:kw,420:sa,421:ye,422:om,424:ae,425:il,426:bh,427:qa,428:mn,"
            + "429:np,430:ae,431:ae,432:ir,434:uz,436:tj,437:kg,438:tm,440:jp,441:jp,450:kr,452:vn,454:hk,455:mo,"
            + "456:kh,457:la,460:cn,461:cn,466:tw,467:kp,470:bd,472:mv,502:my,505:au,510:id,514:tl,515:ph,520:th,"
            + "525:sg,528:bn,530:nz,537:pg,539:to,540:sb,541:vu,542:fj,602:eg,603:dz,604:ma,605:tn,606:ly,607:gm,"
            + "608:sn,609:mr,610:ml,611:gn,612:ci,613:bf,614:ne,615:tg,616:bj,617:mu,618:lr,619:sl,620:gh,621:ng,"
            + "622:td,623:cf,624:cm,625:cv,626:st,627:gq,628:ga,629:cg,630:cd,631:ao,632:gw,633:sc,634:sd,635:rw,"
            + "636:et,637:so,638:dj,639:ke,640:tz,641:ug,642:bi,643:mz,645:zm,646:mg,647:re,648:zw,649:na,650:mw,"
            + "651:ls,652:bw,653:sz,654:km,655:za,657:er,659:ss,702:bz,704:gt,706:sv,708:hn,710:ni,712:cr,714:pa,"
            + "716:pe,722:ar,724:br,730:cl,732:co,734:ve,736:bo,738:gy,740:ec,744:py,746:sr,748:uy";

    private static Map<Integer, String> countries;

    /** Upper-case ISO country code, "" when the MCC is unknown. */
    public static String getCountryCode(Context context) {
        if (context == null) {
            return "";
        }
        int mcc = context.getResources().getConfiguration().mcc;
        // An MCC of 0 means the configuration carries none, so the SIM operator string (MCC then
        // MNC, e.g. "310260") is tried. A missing service, or a short or non-numeric operator,
        // leaves mcc at 0.
        if (mcc == 0) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            if (operator != null && operator.length() >= 3) {
                try {
                    mcc = Integer.parseInt(operator.substring(0, 3));
                } catch (NumberFormatException e) {
                    mcc = 0;
                }
            }
        }
        // The table has no key 0, so an unresolved code falls through to "". A hit such as 222
        // gives "it", which is upper-cased with a fixed locale so it becomes "IT" even under a
        // Turkish default locale.
        String country = countries().get(mcc);
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * The map is built lazily under the class lock, so concurrent first calls parse the table only
     * once. Each "mcc:cc" pair splits at its colon, and several codes, such as 310 through 316,
     * map to the same country.
     */
    private static synchronized Map<Integer, String> countries() {
        if (countries == null) {
            Map<Integer, String> map = new HashMap<>();
            for (String pair : TABLE.split(",")) {
                int colon = pair.indexOf(':');
                map.put(Integer.parseInt(pair.substring(0, colon)), pair.substring(colon + 1));
            }
            countries = map;
        }
        return countries;
    }
}
