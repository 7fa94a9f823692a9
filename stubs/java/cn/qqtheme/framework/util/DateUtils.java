// Stand-in for AndroidPicker (cn.qqtheme.framework): its date helper; parses "yyyy-MM-dd HH:mm:ss", null when unparsable.
package cn.qqtheme.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static Date parseDate(String dateStr) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.PRC).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }
}
