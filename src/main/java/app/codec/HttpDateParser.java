/*
 * Converts between UTC millisecond times, broken-down date fields and the fixed 29-byte HTTP date
 * text. HttpCalendar keeps a year cursor (year, day count and end-of-year millis) and moves it one
 * year at a time toward each new time or parsed year, so nearby dates need little work.
 * setTimeInMillis fills the date fields from millis, getTimeInMillis rebuilds millis from them,
 * and formatAt writes them as bytes. parseAt reads bytes into a caller-supplied HttpCalendar,
 * moving that calendar's cursor directly, and returns 0 or a negative code that errorMessage turns
 * into text.
 */
package app.codec;

/**
 * Parses and formats fixed-length HTTP dates such as "Sun, 06 Nov 1994 08:49:37 GMT".
 */
public final class HttpDateParser {
    
    private int status;

    /**
     * Parses from the start of the array, so the date must occupy the first 29 bytes; it returns
     * the same 0 or negative code as parseAt.
     */
    public int parse(HttpCalendar calendar, byte[] bytes) {
        return parseAt(calendar, bytes, 0);
    }

    /**
     * Holds one date as broken-down fields plus the year cursor used to turn millis into those
     * fields; a field value of -1 means no date is set.
     */
    public static final class HttpCalendar {
        public static final long MILLIS_PER_MINUTE = 60000L;
        public static final long MILLIS_PER_SECOND = 1000L;
        public static final int JANUARY = 1;
        public static final int FEBRUARY = 2;
        public static final int MARCH = 3;
        public static final int APRIL = 4;
        public static final int MAY = 5;
        public static final int JUNE = 6;
        public static final int JULY = 7;
        public static final int AUGUST = 8;
        public static final int SEPTEMBER = 9;
        public static final int OCTOBER = 10;
        public static final int NOVEMBER = 11;
        /**
         * Day-of-week numbers run from Sunday 1 to Saturday 7, the range the "% 7 + 1" weekday
         * formulas below produce.
         */
        public static final int SUNDAY = 1;
        public static final int MONDAY = 2;
        public static final int TUESDAY = 3;
        public static final int WEDNESDAY = 4;
        public static final int THURSDAY = 5;
        public static final int FRIDAY = 6;
        public static final int SATURDAY = 7;
        /**
         * monthIndex is zero-based (January 0, December 11), while the one-based month constants
         * above serve as loop counters over month lengths.
         */
        public static final int JANUARY_INDEX = 0;
        public static final int LEAP_FEBRUARY_DAYS = 29;
        public static final long MILLIS_PER_DAY = 86400000L;

        /**
         * Lengths of a 366-day and a 365-day year in millis; yearStartMillis is always derived as
         * yearEndMillis minus one of these.
         */
        public static final long LEAP_YEAR_MILLIS = 31622400000L;
        public static final long YEAR_MILLIS = 31536000000L;

        public static final long MILLIS_PER_HOUR = 3600000L;

        private static final int EPOCH_YEAR = 1970;
        private int hourOfDay;
        /**
         * One-element arrays reused to pass the cursor into and out of resolveYear without
         * allocating on each call.
         */
        private int[] yearBox = new int[1];
        private int monthIndex;
        private int dayOfWeek;
        /**
         * Running day count through the end of the cursor year, seeded at 719527 for the end of
         * 1970; taken modulo 7 it gives weekdays.
         */
        private int dayCount;
        private int cursorYear;
        private int second;
        private int minute;
        private int dayOfMonth;
        private long[] millisBox = new long[1];
        /**
         * Cursor state for the current time, computed once when the class loads; every new
         * calendar starts from it.
         */
        private static final long initialYearEndMillis;
        /**
         * The broken-down year; it can be cursorYear + 1 when the time is exactly 00:00:00 on
         * January 1 of the next year.
         */
        private int year;
        private int[] dayCountBox = new int[1];
        private static final int initialYear;
        private boolean leapYear;
        // The cursor year covers the UTC time range (yearStartMillis, yearEndMillis].
        private long yearEndMillis;
        private static final int initialDayCount;

        static {
            // resolveYear sees a zero year in these fresh arrays, which is below 1970, so it seeds
            // from the end of 1970 before walking to the current time.
            int[] years = new int[1];
            int[] dayCounts = new int[1];
            long[] yearEnds = new long[1];
            resolveYear(years, dayCounts, yearEnds, System.currentTimeMillis());
            initialYear = years[0];
            initialDayCount = dayCounts[0];
            initialYearEndMillis = yearEnds[0];
        }

        private long yearStartMillis;

        public HttpCalendar() {
            this.cursorYear = initialYear;
            this.leapYear = isLeapYear(this.cursorYear);
            this.dayCount = initialDayCount;
            this.yearEndMillis = initialYearEndMillis;
            // With the cursor at the end of 2024, a leap year, the start is 366 days of millis
            // earlier.
            this.yearStartMillis = this.yearEndMillis - (this.leapYear ? LEAP_YEAR_MILLIS
                    : YEAR_MILLIS);
            // A new calendar holds no date until setTimeInMillis or a parse fills the fields.
            clearFields();
        }

        /**
         * Marks every field unset; the year < 0 test in formatBytes, formatAt, getTimeInMillis and
         * toString relies on year being -1 here.
         */
        public void clearFields() {
            this.minute = -1;
            this.year = -1;
            this.monthIndex = -1;
            this.second = -1;
            this.dayOfWeek = -1;
            this.hourOfDay = -1;
            this.dayOfMonth = -1;
        }

        public int getDayOfMonth() {
            return this.dayOfMonth;
        }

        public int getHourOfDay() {
            return this.hourOfDay;
        }

        public int getDayOfWeek() {
            return this.dayOfWeek;
        }

        public int getMinute() {
            return this.minute;
        }

        public int getYear() {
            return this.year;
        }

        public int getMonthIndex() {
            return this.monthIndex;
        }

        public int getSecond() {
            return this.second;
        }

        public void setTimeInMillis(long time) {
            // Negative times are rejected, so the cursor never has to reach back before the 1970
            // seed.
            if (time < 0L) {
                throw new IllegalArgumentException("milliseconds < 0");
            }
            if (time > 110376000000000L) {
                throw new IllegalArgumentException("milliseconds > 110376000000000");
            }
            // Drops sub-second millis, so 1999 becomes 1000 and both yield second 1.
            time = (time / MILLIS_PER_SECOND) * MILLIS_PER_SECOND;
            // The cursor is only moved when the time lies outside (yearStartMillis,
            // yearEndMillis]; times within the cursor year reuse it as it is.
            if (this.yearStartMillis >= time || time > this.yearEndMillis) {
                resolveCursor(time);
            }
            // Exactly midnight on January 1 is the cursor year's end, so it is reported as the
            // next year; for time 0 the cursor lands on 1969 with dayCount 719162, giving
            // 1970-01-01 with weekday (719162 + 1) % 7 + 1 = 5, Thursday.
            if (time == this.yearEndMillis) {
                this.year = this.cursorYear + 1;
                this.monthIndex = JANUARY_INDEX;
                this.dayOfMonth = 1;
                this.dayOfWeek = (this.dayCount + 1) % 7 + 1;
                this.hourOfDay = 0;
                this.minute = 0;
                this.second = 0;
                return;
            }
            this.year = this.cursorYear;
            // From here time is the offset from 00:00:00 on January 1 of the cursor year.
            time = time - this.yearStartMillis;
            byte month = 1;
            // Days before January 1 of this year; adding the day index within the year and taking
            // modulo 7 gives the weekday.
            int dayCountBeforeYear = this.dayCount - (this.leapYear ? 366 : 365);
            long monthMillis = 0L;
            int dayCountInYear = 0;
            // Subtracts whole months until the remainder goes negative, then restores it and
            // splits it into day, hour, minute and second; an offset of 40 days 3 hours passes
            // January (31 days) and stops in February with 9 days left, giving day 10 at 03:00.
            while (true) {
                switch (month) {
                    case JANUARY:
                    case MARCH:
                    case MAY:
                    case JULY:
                    case AUGUST:
                    case OCTOBER:
                    case 12:
                        monthMillis = MILLIS_PER_DAY * 31;
                        time -= monthMillis;
                        if (time < 0L) {
                            time += monthMillis;
                            this.monthIndex = month - 1;
                            // Whole days into the month, zero-based, turned one-based by the
                            // increment below.
                            this.dayOfMonth = (int) (time / MILLIS_PER_DAY);
                            if (time > 0L) {
                                time -= this.dayOfMonth * MILLIS_PER_DAY;
                            }
                            this.dayOfMonth++;
                            // For 1970-01-01, dayCountBeforeYear 719162 + 0 + day 1 = 719163, and
                            // 719163 % 7 + 1 = 5, Thursday.
                            this.dayOfWeek = (dayCountBeforeYear + dayCountInYear + this.dayOfMonth)
                                    % 7 + 1;
                            // The remainder is now under one day, so it splits into hours, then
                            // minutes, then seconds in that order.
                            this.hourOfDay = (int) (time / MILLIS_PER_HOUR);
                            if (time > 0L) {
                                time -= this.hourOfDay * MILLIS_PER_HOUR;
                            }
                            this.minute = (int) (time / MILLIS_PER_MINUTE);
                            if (time > 0L) {
                                time -= this.minute * MILLIS_PER_MINUTE;
                            }
                            this.second = (int) (time / MILLIS_PER_SECOND);
                            return;
                        }
                        dayCountInYear += 31;
                        break;
                    case FEBRUARY:
                        // February length follows the cursor year's leap flag, set together with
                        // the cursor in resolveCursor.
                        monthMillis = MILLIS_PER_DAY * (this.leapYear ? LEAP_FEBRUARY_DAYS : 28);
                        time -= monthMillis;
                        if (time < 0L) {
                            time += monthMillis;
                            this.monthIndex = month - 1;
                            this.dayOfMonth = (int) (time / MILLIS_PER_DAY);
                            if (time > 0L) {
                                time -= this.dayOfMonth * MILLIS_PER_DAY;
                            }
                            this.dayOfMonth++;
                            this.dayOfWeek = (dayCountBeforeYear + dayCountInYear + this.dayOfMonth)
                                    % 7 + 1;
                            this.hourOfDay = (int) (time / MILLIS_PER_HOUR);
                            if (time > 0L) {
                                time -= this.hourOfDay * MILLIS_PER_HOUR;
                            }
                            this.minute = (int) (time / MILLIS_PER_MINUTE);
                            if (time > 0L) {
                                time -= this.minute * MILLIS_PER_MINUTE;
                            }
                            this.second = (int) (time / MILLIS_PER_SECOND);
                            return;
                        }
                        dayCountInYear += this.leapYear ? LEAP_FEBRUARY_DAYS : 28;
                        break;
                    default:
                        monthMillis = MILLIS_PER_DAY * 30;
                        time -= monthMillis;
                        if (time < 0L) {
                            time += monthMillis;
                            this.monthIndex = month - 1;
                            this.dayOfMonth = (int) (time / MILLIS_PER_DAY);
                            if (time > 0L) {
                                time -= this.dayOfMonth * MILLIS_PER_DAY;
                            }
                            this.dayOfMonth++;
                            this.dayOfWeek = (dayCountBeforeYear + dayCountInYear + this.dayOfMonth)
                                    % 7 + 1;
                            this.hourOfDay = (int) (time / MILLIS_PER_HOUR);
                            if (time > 0L) {
                                time -= this.hourOfDay * MILLIS_PER_HOUR;
                            }
                            this.minute = (int) (time / MILLIS_PER_MINUTE);
                            if (time > 0L) {
                                time -= this.minute * MILLIS_PER_MINUTE;
                            }
                            this.second = (int) (time / MILLIS_PER_SECOND);
                            return;
                        } else {
                            dayCountInYear += 30;
                            break;
                        }
                }
                month++;
            }
        }

        /**
         * Returns an empty array when no date is set instead of letting formatAt throw.
         */
        public byte[] formatBytes() {
            if (this.year < 0) {
                return new byte[0];
            }
            // The HTTP date text always takes exactly 29 bytes.
            byte[] buffer = new byte[29];
            format(buffer);
            return buffer;
        }

        public int format(byte[] buffer) {
            if (buffer == null) {
                throw new IllegalArgumentException("buffer == null");
            } else {
                return formatAt(buffer, 0);
            }
        }

        /**
         * Writes the 29-byte date at offset and returns the index just past it; the fields must
         * hold a date, or it throws.
         */
        public int formatAt(byte[] buffer, int offset) {
            if (buffer == null) {
                throw new NullPointerException("buffer == null");
            }
            if (offset < 0) {
                throw new IllegalArgumentException("startIndex < 0");
            }
            // Checks room for all 29 bytes before any byte is written, so a small buffer is left
            // untouched.
            if (29 > buffer.length - offset) {
                throw new IllegalArgumentException("Buffer too small.");
            }
            if (this.year < 0) {
                throw new IllegalArgumentException("No valid date.");
            }
            int index = offset;
            // Three ASCII bytes for the weekday, chosen by dayOfWeek; this is the field parseAt
            // matches letter by letter.
            if (this.dayOfWeek == MONDAY) {
                buffer[index++] = 77;
                buffer[index++] = 111;
                buffer[index++] = 110;
            } else if (this.dayOfWeek == TUESDAY) {
                buffer[index++] = 84;
                buffer[index++] = 117;
                buffer[index++] = 101;
            } else if (this.dayOfWeek == WEDNESDAY) {
                buffer[index++] = 87;
                buffer[index++] = 101;
                buffer[index++] = 100;
            } else if (this.dayOfWeek == THURSDAY) {
                buffer[index++] = 84;
                buffer[index++] = 104;
                buffer[index++] = 117;
            } else if (this.dayOfWeek == FRIDAY) {
                buffer[index++] = 70;
                buffer[index++] = 114;
                buffer[index++] = 105;
            } else if (this.dayOfWeek == SATURDAY) {
                buffer[index++] = 83;
                buffer[index++] = 97;
                buffer[index++] = 116;
            } else if (this.dayOfWeek == SUNDAY) {
                buffer[index++] = 83;
                buffer[index++] = 117;
                buffer[index++] = 110;
            }
            // Separator bytes laid out in the same positions parseAt checks.
            buffer[index++] = 44;
            buffer[index++] = 32;
            // Day of month as two digits with a leading zero; adding 48 turns a digit value into
            // its ASCII digit, so 6 is written as "06".
            if (this.dayOfMonth < 10) {
                buffer[index++] = 48;
                buffer[index++] = (byte) (this.dayOfMonth + 48);
            } else {
                int tens = this.dayOfMonth / 10;
                buffer[index++] = (byte) (tens + 48);
                buffer[index++] = (byte) (this.dayOfMonth - tens * 10 + 48);
            }
            buffer[index++] = 32;
            // Three ASCII bytes for the month, chosen by the zero-based monthIndex.
            if (this.monthIndex == JANUARY_INDEX) {
                buffer[index++] = 74;
                buffer[index++] = 97;
                buffer[index++] = 110;
            } else if (this.monthIndex == 1) {
                buffer[index++] = 70;
                buffer[index++] = 101;
                buffer[index++] = 98;
            } else if (this.monthIndex == 2) {
                buffer[index++] = 77;
                buffer[index++] = 97;
                buffer[index++] = 114;
            } else if (this.monthIndex == 3) {
                buffer[index++] = 65;
                buffer[index++] = 112;
                buffer[index++] = 114;
            } else if (this.monthIndex == 4) {
                buffer[index++] = 77;
                buffer[index++] = 97;
                buffer[index++] = 121;
            } else if (this.monthIndex == 5) {
                buffer[index++] = 74;
                buffer[index++] = 117;
                buffer[index++] = 110;
            } else if (this.monthIndex == 6) {
                buffer[index++] = 74;
                buffer[index++] = 117;
                buffer[index++] = 108;
            } else if (this.monthIndex == 7) {
                buffer[index++] = 65;
                buffer[index++] = 117;
                buffer[index++] = 103;
            } else if (this.monthIndex == 8) {
                buffer[index++] = 83;
                buffer[index++] = 101;
                buffer[index++] = 112;
            } else if (this.monthIndex == 9) {
                buffer[index++] = 79;
                buffer[index++] = 99;
                buffer[index++] = 116;
            } else if (this.monthIndex == 10) {
                buffer[index++] = 78;
                buffer[index++] = 111;
                buffer[index++] = 118;
            } else if (this.monthIndex == 11) {
                buffer[index++] = 68;
                buffer[index++] = 101;
                buffer[index++] = 99;
            }
            buffer[index++] = 32;
            // Writes the year as four digits by peeling off thousands, hundreds and tens; 1994
            // gives 1, then 994 gives 9, then 94 gives 9 and 4.
            int leftYear = this.year;
            int i = leftYear / 1000;
            buffer[index++] = (byte) (i + 48);
            leftYear -= i * 1000;
            int k = leftYear / 100;
            buffer[index++] = (byte) (k + 48);
            leftYear -= k * 100;
            i = leftYear / 10;
            buffer[index++] = (byte) (i + 48);
            buffer[index++] = (byte) ((leftYear - i * 10) + 48);
            buffer[index++] = 32;
            // Hour, minute and second each take two zero-padded digits, like the day of month.
            if (this.hourOfDay < 10) {
                buffer[index++] = 48;
                buffer[index++] = (byte) (this.hourOfDay + 48);
            } else {
                i = this.hourOfDay / 10;
                buffer[index++] = (byte) (i + 48);
                buffer[index++] = (byte) (this.hourOfDay - i * 10 + 48);
            }
            buffer[index++] = 58;
            if (this.minute < 10) {
                buffer[index++] = 48;
                buffer[index++] = (byte) (this.minute + 48);
            } else {
                i = this.minute / 10;
                buffer[index++] = (byte) (i + 48);
                buffer[index++] = (byte) (this.minute - i * 10 + 48);
            }
            buffer[index++] = 58;
            if (this.second < 10) {
                buffer[index++] = 48;
                buffer[index++] = (byte) (this.second + 48);
            } else {
                i = this.second / 10;
                buffer[index++] = (byte) (i + 48);
                buffer[index++] = (byte) (this.second - i * 10 + 48);
            }
            // Ends with a separator and the three-letter zone bytes, bringing the total to 29.
            buffer[index++] = 32;
            buffer[index++] = 71;
            buffer[index++] = 77;
            buffer[index++] = 84;
            // Always offset + 29, since every field has a fixed width.
            return index;
        }

        /**
         * Moves this calendar's cursor to cover millis, copying it through the reusable boxes and
         * then recomputing the leap flag and year start from the new year.
         */
        private void resolveCursor(long millis) {
            this.yearBox[0] = this.cursorYear;
            this.dayCountBox[0] = this.dayCount;
            this.millisBox[0] = this.yearEndMillis;
            resolveYear(this.yearBox, this.dayCountBox, this.millisBox, millis);
            this.cursorYear = this.yearBox[0];
            this.leapYear = isLeapYear(this.cursorYear);
            this.dayCount = this.dayCountBox[0];
            this.yearEndMillis = this.millisBox[0];
            this.yearStartMillis = this.yearEndMillis - (this.leapYear ? LEAP_YEAR_MILLIS
                    : YEAR_MILLIS);
        }

        /**
         * Rebuilds UTC millis from the fields: year start, plus full months before monthIndex,
         * plus the day and time; returns -1 when no date is set.
         */
        public long getTimeInMillis() {
            if (this.year < 0) {
                return -1L;
            }
            long millis = this.yearStartMillis;
            // A date one year past the cursor is January 1 00:00:00, held as the cursor year's
            // end, so counting starts from yearEndMillis.
            if (this.year > this.cursorYear) {
                millis = this.yearEndMillis;
            }
            byte endMonthIndex = (byte) (this.monthIndex + 1);
            // Adds the lengths of months before monthIndex; for monthIndex 2 (March) it adds
            // January and February, using the cursor year's leap flag for February.
            for (byte i = 1; i < endMonthIndex; i++) {
                switch (i) {
                    case JANUARY:
                    case MARCH:
                    case MAY:
                    case JULY:
                    case AUGUST:
                    case OCTOBER:
                    case 12:
                        millis += MILLIS_PER_DAY * 31;
                        break;
                    case FEBRUARY:
                        millis += MILLIS_PER_DAY * (this.leapYear ? LEAP_FEBRUARY_DAYS : 28L);
                        break;
                    default:
                        millis += MILLIS_PER_DAY * 30;
                        break;
                }
            }
            // Adds the rest of the date, for example day 10 at 03:00 adds 9 days and 3 hours.
            millis += (this.dayOfMonth - 1) * MILLIS_PER_DAY
                    + this.hourOfDay * MILLIS_PER_HOUR
                    + this.minute * MILLIS_PER_MINUTE + this.second * MILLIS_PER_SECOND;
            return millis;
        }

        /**
         * Gregorian leap rule: 2000 is a leap year, 1900 is not, 2024 is.
         */
        public static boolean isLeapYear(int realYear) {
            return realYear % 4 == 0 && realYear % 100 != 0 || realYear % 400 == 0;
        }

        /**
         * Moves the year cursor held in the one-element boxes so that the given time falls
         * into (end of previous year, end of cursor year].
         */
        public static void resolveYear(int[] cursorYearBox, int[] dayCountBox, long[] endMillisBox,
                long millis) {
            // Truncates to whole seconds, as setTimeInMillis does, so both agree on year
            // boundaries.
            millis = (millis / MILLIS_PER_SECOND) * MILLIS_PER_SECOND;
            int cursorYear = cursorYearBox[0];
            int dayCount = dayCountBox[0];
            long cursorYearEndMillis = endMillisBox[0];
            // A cursor below 1970, such as the zero year from the static initializer, is replaced
            // by the end of 1970.
            if (cursorYear < EPOCH_YEAR) {
                cursorYear = EPOCH_YEAR;
                // leap years up to 1970: every 4th, minus every 100th, plus every 400th
                int leapYears = 492;
                leapYears -= 19;
                leapYears += 4;
                // 1970 - 477 = 1493 common years and 477 leap years give 365 * 1493 + 366 * 477 =
                // 719527 days.
                dayCount = 365 * (1970 - leapYears) + 366 * leapYears;
                cursorYearEndMillis = YEAR_MILLIS;
            }
            // Steps forward one year at a time, adding each new year's length, until millis is no
            // later than the cursor year's end.
            if (millis > cursorYearEndMillis) {
                while (millis > cursorYearEndMillis) {
                    cursorYear++;
                    if (isLeapYear(cursorYear)) {
                        cursorYearEndMillis += LEAP_YEAR_MILLIS;
                        dayCount += 366;
                    } else {
                        cursorYearEndMillis += YEAR_MILLIS;
                        dayCount += 365;
                    }
                }
            } else if (millis < cursorYearEndMillis) {
                do {
                    if (isLeapYear(cursorYear)) {
                        long previousEndMillis = cursorYearEndMillis - LEAP_YEAR_MILLIS;
                        if (millis > previousEndMillis) {
                            break;
                        }
                        cursorYearEndMillis = previousEndMillis;
                        dayCount -= 366;
                    } else {
                        long previousEndMillis = cursorYearEndMillis - YEAR_MILLIS;
                        if (millis > previousEndMillis) {
                            break;
                        }
                        cursorYearEndMillis = previousEndMillis;
                        dayCount -= 365;
                    }
                    cursorYear--;
                } while (true);
            }
            // Results go back through the boxes; the caller recomputes the leap flag and year
            // start from the new year.
            cursorYearBox[0] = cursorYear;
            dayCountBox[0] = dayCount;
            endMillisBox[0] = cursorYearEndMillis;
        }

        @Override
        public String toString() {
            // No date gives an empty string; otherwise the 29 bytes are decoded with the platform
            // default charset.
            if (this.year < 0) {
                return new String();
            }
            byte[] buffer = new byte[29];
            format(buffer);
            return new String(buffer);
        }
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Parses one 29-byte HTTP date at offset into calendar and returns 0, or a negative code
     * without changing the calendar's cursor; argument problems give -1.
     */
    public int parseAt(HttpCalendar calendar, byte[] bytes, int offset) {
        if (calendar == null) {
            return -1;
        }

        if (bytes == null) {
            return -1;
        }

        if (offset < 0) {
            return -1;
        }

        int length = bytes.length;

        // All 29 bytes must be present, so the fixed-position reads below never leave the array.
        if ((length - offset) < 29) {
            return -1;
        }

        final byte SPACE = (byte) ' ';

        int year = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int month = -1;
        int second = 0;
        int dayOfMonth = -1;
        int dayOfWeek = -1;
        int hourOfDay = -1;
        int minuteOfHour = -1;
        int secondOfMinute = -1;

        int index = offset;

        // Fields are cleared first, so after any failure the calendar reports no date until a
        // later parse succeeds.
        calendar.clearFields();

        // Weekday letters are matched case-sensitively; anything else leaves dayOfWeek at -1 and
        // returns -5.
        byte c1 = bytes[index++];
        byte c2 = bytes[index++];
        byte c3 = bytes[index++];

        if (c1 == 'M') {
            if (c2 == 'o') {
                if (c3 == 'n') {
                    dayOfWeek = HttpCalendar.MONDAY;
                }
            }
        } else if (c1 == 'T') {
            if (c2 == 'u') {
                if (c3 == 'e') {
                    dayOfWeek = HttpCalendar.TUESDAY;
                }
            } else if (c2 == 'h') {
                if (c3 == 'u') {
                    dayOfWeek = HttpCalendar.THURSDAY;
                }
            }
        } else if (c1 == 'W') {
            if (c2 == 'e') {
                if (c3 == 'd') {
                    dayOfWeek = HttpCalendar.WEDNESDAY;
                }
            }
        } else if (c1 == 'F') {
            if (c2 == 'r') {
                if (c3 == 'i') {
                    dayOfWeek = HttpCalendar.FRIDAY;
                }
            }
        } else if (c1 == 'S') {
            if (c2 == 'a') {
                if (c3 == 't') {
                    dayOfWeek = HttpCalendar.SATURDAY;
                }
            } else if (c2 == 'u') {
                if (c3 == 'n') {
                    dayOfWeek = HttpCalendar.SUNDAY;
                }
            }
        }

        // The weekday is kept as read from the text and not recomputed from the date.
        if (dayOfWeek < 0) {
            return -5;
        }

        c1 = bytes[index++];

        if (c1 != ',') {
            return -9;
        }

        c1 = bytes[index++];

        if (c1 != SPACE) {
            return -9;
        }

        c1 = bytes[index++];
        c2 = bytes[index++];

        // The day's first digit must be 0 to 3; the checks below then keep the day in 1 to 31, so
        // "00" and "32" both return -4.
        int tens = dayOfMonth;

        if (c1 == '0') {
            tens = 0;
        } else if (c1 == '1') {
            tens = 10;
        } else if (c1 == '2') {
            tens = 20;
        } else if (c1 == '3') {
            tens = 30;
        } else {
            return -4;
        }

        if (('0' <= c2 && c2 <= '9')) {
            dayOfMonth = tens + (c2 - '0');

            if (dayOfMonth <= 0) {
                return -4;
            }

            if (dayOfMonth > 31) {
                return -4;
            }
        } else {
            return -4;
        }

        c1 = bytes[index++];

        if (c1 != SPACE) {
            return -9;
        }

        // Month letters map to the zero-based index; an unmatched name keeps month at -1 and
        // returns -3.
        c1 = bytes[index++];
        c2 = bytes[index++];
        c3 = bytes[index++];

        // month index, 0 = January
        if (c1 == 'J') {
            if (c2 == 'a') {
                if (c3 == 'n') {
                    month = HttpCalendar.JANUARY_INDEX;
                }
            } else if (c2 == 'u') {
                if (c3 == 'n') {
                    month = 5;
                } else if (c3 == 'l') {
                    month = 6;
                }
            }
        } else if (c1 == 'F') {
            if (c2 == 'e') {
                if (c3 == 'b') {
                    month = 1;
                }
            }
        } else if (c1 == 'M') {
            if (c2 == 'a') {
                if (c3 == 'r') {
                    month = 2;
                } else if (c3 == 'y') {
                    month = 4;
                }
            }
        } else if (c1 == 'A') {
            if (c2 == 'p') {
                if (c3 == 'r') {
                    month = 3;
                }
            } else if (c2 == 'u') {
                if (c3 == 'g') {
                    month = 7;
                }
            }
        } else if (c1 == 'S') {
            if (c2 == 'e') {
                if (c3 == 'p') {
                    month = 8;
                }
            }
        } else if (c1 == 'O') {
            if (c2 == 'c') {
                if (c3 == 't') {
                    month = 9;
                }
            }
        } else if (c1 == 'N') {
            if (c2 == 'o') {
                if (c3 == 'v') {
                    month = 10;
                }
            }
        } else if (c1 == 'D') {
            if (c2 == 'e') {
                if (c3 == 'c') {
                    month = 11;
                }
            }
        }

        if (month < 0) {
            return -3;
        }

        c1 = bytes[index++];

        if (c1 != SPACE) {
            return -9;
        }

        c1 = bytes[index++];
        c2 = bytes[index++];
        c3 = bytes[index++];

        int c4 = bytes[index++];

        // The year must be four digits starting with 1 or 2, then lie between 1970 and 2405; years
        // below that return -2, years above it -10.
        if (c1 == '1') {
            tens = 1000;
        } else if (c1 == '2') {
            tens = 2000;
        } else {
            return -2;
        }

        if (!('0' <= c2 && c2 <= '9')) {
            return -2;
        }

        tens = tens + (c2 - '0') * 100;

        if (!('0' <= c3 && c3 <= '9')) {
            return -2;
        }

        tens = tens + (c3 - '0') * 10;

        if (!('0' <= c4 && c4 <= '9')) {
            return -2;
        }

        tens = tens + (c4 - '0');

        year = tens;

        if (year < HttpCalendar.EPOCH_YEAR) {
            return -2;
        }

        if (year > 2405) {
            return -10;
        }

        c1 = bytes[index++];

        if (c1 != SPACE) {
            return -9;
        }

        // The hour's first digit is 0 to 2 and the value at most 23, so "24" returns -6.
        c1 = bytes[index++];
        c2 = bytes[index++];

        tens = 0;

        if (c1 == '0') {
            tens = 0;
        } else if (c1 == '1') {
            tens = 10;
        } else if (c1 == '2') {
            tens = 20;
        } else {
            return -6;
        }

        if (('0' <= c2 && c2 <= '9')) {
            hourOfDay = tens + (c2 - '0');

            if (hourOfDay > 23) {
                return -6;
            }
        } else {
            return -6;
        }

        c1 = bytes[index++];

        if (c1 != ':') {
            return -9;
        }

        c1 = bytes[index++];
        c2 = bytes[index++];

        tens = 0;

        // A first digit limited to 0 to 5 keeps minutes and seconds in 00 to 59, so a seconds
        // value of 60 returns -8.
        if (('0' <= c1 && c1 <= '5')) {
            tens = (c1 - '0') * 10;
        } else {
            return -7;
        }

        if (('0' <= c2 && c2 <= '9')) {
            minuteOfHour = tens + (c2 - '0');
        } else {
            return -7;
        }

        c1 = bytes[index++];

        if (c1 != ':') {
            return -9;
        }

        c1 = bytes[index++];
        c2 = bytes[index++];

        tens = 0;

        if (('0' <= c1 && c1 <= '5')) {
            tens = (c1 - '0') * 10;
        } else {
            return -8;
        }

        if (('0' <= c2 && c2 <= '9')) {
            secondOfMinute = tens + (c2 - '0');
        } else {
            return -8;
        }

        c1 = bytes[index++];

        if (c1 != SPACE) {
            return -9;
        }

        // The zone must be exactly the three letters G, M, T; any other byte returns -9.
        c1 = bytes[index++];

        if (c1 != 'G') {
            return -9;
        }

        c2 = bytes[index++];

        if (c2 != 'M') {
            return -9;
        }

        // The last byte is read without advancing, since nothing follows it.
        c3 = bytes[index];

        if (c3 != 'T') {
            return -9;
        }

        // Jan 1 00:00:00 is kept as the end of the previous cursor year
        final boolean FIRST_DAY = month == HttpCalendar.JANUARY_INDEX && dayOfMonth == 1 && hourOfDay == 0
                && minuteOfHour == 0 && secondOfMinute == 0;

        // Moves the calendar's cursor straight to the parsed year, updating end millis and day
        // count each step, so getTimeInMillis and the weekday arithmetic stay consistent.
        if (year > calendar.cursorYear) {
            while (year > calendar.cursorYear) {
                // For January 1 00:00:00 the forward walk stops one year short, because that
                // instant is the end of the previous cursor year, as in setTimeInMillis.
                if (FIRST_DAY && year == calendar.cursorYear + 1) {
                    break;
                }
                calendar.cursorYear++;
                calendar.leapYear = HttpCalendar.isLeapYear(calendar.cursorYear);
                if (calendar.leapYear) {
                    calendar.yearEndMillis += HttpCalendar.LEAP_YEAR_MILLIS;
                    calendar.dayCount += 366;
                } else {
                    calendar.yearEndMillis += HttpCalendar.YEAR_MILLIS;
                    calendar.dayCount += 365;
                }
            }
        } else {
            // Going back, the current year's length is removed before the year is decremented,
            // because the previous year's end equals the current end minus the current length.
            while (year < calendar.cursorYear) {
                if (calendar.leapYear) {
                    calendar.yearEndMillis -= HttpCalendar.LEAP_YEAR_MILLIS;
                    calendar.dayCount -= 366;
                } else {
                    calendar.yearEndMillis -= HttpCalendar.YEAR_MILLIS;
                    calendar.dayCount -= 365;
                }
                calendar.cursorYear--;
                calendar.leapYear = HttpCalendar.isLeapYear(calendar.cursorYear);
            }
        }

        // The start is recomputed from the final leap flag, because the walks above update only
        // the end.
        calendar.yearStartMillis = calendar.yearEndMillis
                - (calendar.leapYear ? HttpCalendar.LEAP_YEAR_MILLIS : HttpCalendar.YEAR_MILLIS);
        // The fields are written only here, after every check has passed.
        calendar.year = year;
        calendar.monthIndex = month;
        calendar.dayOfMonth = dayOfMonth;
        calendar.dayOfWeek = dayOfWeek;
        calendar.hourOfDay = hourOfDay;
        calendar.minute = minuteOfHour;
        calendar.second = secondOfMinute;

        return 0;
    }

    /**
     * Maps parse codes to messages; 0 gives "ok" and any code not listed gives null.
     */
    public String errorMessage(int error) {
        if (error == -1) {
            return "argument error";
        } else if (error == -4) {
            return "invalid day of month";
        } else if (error == -3) {
            return "invalid month";
        } else if (error == -6) {
            return "invalid hour";
        } else if (error == -7) {
            return "invalid minute";
        } else if (error == -8) {
            return "invalid second";
        } else if (error == -5) {
            return "invalid day of week";
        } else if (error == -2) {
            return "invalid year";
        } else if (error == -9) {
            return "format error";
        } else if (error == -10) {
            return "year too large";
        } else if (error == 0) {
            return "ok";
        } else {
            return null;
        }
    }
}
