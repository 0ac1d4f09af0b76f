/*
 * Converts Calendar values to and from a JSON object with six integer members. write reads the
 * fields through Calendar's numeric field constants (1 YEAR, 2 MONTH, 5 DAY_OF_MONTH, 11
 * HOUR_OF_DAY, 12 MINUTE, 13 SECOND). read feeds the same values to the GregorianCalendar
 * constructor, so a value round-trips down to the second, while milliseconds and time zone are not
 * written.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class CalendarAdapter extends JsonValueAdapter {
    @Override
    public final Object read(JsonInput in) {
        GregorianCalendar result;
        if (in.peek() == JsonTokenType.NULL) {
            in.nextNull();
            result = null;
        } else {
            in.beginObject();
            int year = 0;
            int month = 0;
            int dayOfMonth = 0;
            int hourOfDay = 0;
            int minute = 0;
            int second = 0;

            while (in.peek() != JsonTokenType.END_OBJECT) {
                String name = in.nextName();
                // The value is read as an int before the name is checked, so every member,
                // including unrecognised ones, must be numeric; unknown names are then ignored and
                // missing ones stay 0.
                int value = in.nextInt();
                if ("year".equals(name)) {
                    year = value;
                } else if ("month".equals(name)) {
                    month = value;
                } else if ("dayOfMonth".equals(name)) {
                    dayOfMonth = value;
                } else if ("hourOfDay".equals(name)) {
                    hourOfDay = value;
                } else if ("minute".equals(name)) {
                    minute = value;
                } else if ("second".equals(name)) {
                    second = value;
                }
            }

            in.endObject();
            result = new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute, second);
        }

        return result;
    }

    @Override
    public final void write(JsonOutput out, Object value) throws IOException {
        Calendar calendar = (Calendar) value;
        if (calendar == null) {
            out.nullValue();
        } else {
            out.beginObject();
            out.name("year");
            out.value((long) calendar.get(1));
            out.name("month");
            // MONTH is zero-based, so January is written as 0, and read hands it back unchanged to
            // a constructor that expects the same base.
            out.value((long) calendar.get(2));
            out.name("dayOfMonth");
            out.value((long) calendar.get(5));
            out.name("hourOfDay");
            out.value((long) calendar.get(11));
            out.name("minute");
            out.value((long) calendar.get(12));
            out.name("second");
            out.value((long) calendar.get(13));
            out.endObject();
        }

    }
}
