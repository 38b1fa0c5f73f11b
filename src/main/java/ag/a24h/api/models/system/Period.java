package ag.a24h.api.models.system;

import ag.a24h.R;
import ag.common.models.JObject;
import ag.common.tools.WinTools;

import android.content.res.Resources;

/**
 * A span of days, months and years, such as a free period.
 */
public class Period extends JObject {
    public final int days;
    public final int months;
    public final int years;

    public Period(int days, int months, int years) {
        this.days = days;
        this.months = months;
        this.years = years;
    }

    /**
     * In words, largest part first: "1 месяц 7 дней"; an empty period reads as "0 дней".
     */
    public String timeString() {
        Resources res = WinTools.getContext().getResources();
        StringBuilder text = new StringBuilder();
        if (years > 0)
            text.append(res.getQuantityString(R.plurals.years, years, years)).append(' ');
        if (months > 0)
            text.append(res.getQuantityString(R.plurals.months, months, months)).append(' ');
        if (days > 0 || text.length() == 0)
            text.append(res.getQuantityString(R.plurals.days, days, days));
        return text.toString().trim();
    }
}
