/*
 * Lists the twelve zodiac signs in a fixed order from AQUARIUS to CAPRICORN, each with a localized
 * name and range text from string resources, an icon drawable and an index. fromTimeMillis picks a
 * sign from the month and day of a timestamp. fromIndex maps an index back to its sign, and
 * getNames builds the name list in index order through fromIndex. Names and ranges are read
 * through the running application's resources on every call, so the application instance must
 * exist before any of them is asked for.
 */
package com.teltano.loochadroid.campuscloud.model;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;

import java.util.Calendar;

public enum Constellation {
	/**
	 * Each constant's getIndex equals its position in this list, from 0 for AQUARIUS up to 11 for
	 * CAPRICORN, and fromIndex uses the same numbers; keep all three in step when reordering.
	 */
	AQUARIUS {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_aquarius);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_aquarius);
		}

		@Override
		public int getIndex() {
			return 0;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_aquarius;
		}
	},
	PISCES {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_pisces);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_pisces);
		}

		@Override
		public int getIndex() {
			return 1;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_pisces;
		}
	},
	ARIES {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_aries);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_aries);
		}

		@Override
		public int getIndex() {
			return 2;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_aries;
		}
	},
	TAURUS {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_taurus);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_taurus);
		}

		@Override
		public int getIndex() {
			return 3;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_taurus;
		}
	},
	GEMINI {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_gemini);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_gemini);
		}

		@Override
		public int getIndex() {
			return 4;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_gemini;
		}
	},
	CANCER {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_cancer);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_cancer);
		}

		@Override
		public int getIndex() {
			return 5;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_cancer;
		}
	},
	LEO {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_leo);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_leo);
		}

		@Override
		public int getIndex() {
			return 6;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_leo;
		}
	},
	VIRGO {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_virgo);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_virgo);
		}

		@Override
		public int getIndex() {
			return 7;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_virgo;
		}
	},
	LIBRA {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_libra);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_libra);
		}

		@Override
		public int getIndex() {
			return 8;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_libra;
		}
	},
	SCORPIO {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_scorpio);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_scorpio);
		}

		@Override
		public int getIndex() {
			return 9;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_scorpio;
		}
	},
	SAGITTARIUS {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_sagittarius);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_sagittarius);
		}

		@Override
		public int getIndex() {
			return 10;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_sagittarius;
		}
	},
	CAPRICORN {
		@Override
		public String getName() {
			return getString(R.string.str_constellation_capricorn);
		}

		@Override
		public String getRange() {
			return getString(R.string.str_range_capricorn);
		}

		@Override
		public int getIndex() {
			return 11;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_capricorn;
		}
	};

	/**
	 * Helper shared by every constant; it can only work once LoochaApplication.getInstance()
	 * returns the running application.
	 */
	static String getString(int resId) {
		return LoochaApplication.getInstance().getResources().getString(resId);
	}

	public static Constellation fromTimeMillis(long timeMillis) {
		Constellation constellation;
		// Calendar.getInstance uses the default time zone and locale, so the same timestamp can
		// land on a different day, and so a different sign, on devices set to other zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December,
		// matching the case labels below.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Each month splits at a cutoff day: days after it get the next sign, days up to it keep
		// the earlier one. For example, March 20 gives 20 > 20 false and so PISCES, while March 21
		// gives ARIES.
		switch (month) {
			case 1:
				constellation = day > 20 ? AQUARIUS : CAPRICORN;
				break;
			case 2:
				constellation = day > 19 ? PISCES : AQUARIUS;
				break;
			case 3:
				constellation = day > 20 ? ARIES : PISCES;
				break;
			case 4:
				constellation = day > 20 ? TAURUS : ARIES;
				break;
			case 5:
				constellation = day > 21 ? GEMINI : TAURUS;
				break;
			case 6:
				constellation = day > 21 ? CANCER : GEMINI;
				break;
			case 7:
				constellation = day > 22 ? LEO : CANCER;
				break;
			case 8:
				constellation = day > 23 ? VIRGO : LEO;
				break;
			case 9:
				constellation = day > 23 ? LIBRA : VIRGO;
				break;
			case 10:
				constellation = day > 23 ? SCORPIO : LIBRA;
				break;
			case 11:
				constellation = day > 22 ? SAGITTARIUS : SCORPIO;
				break;
			// December 22 and later wrap to CAPRICORN, the same sign that January 1 to 20 get in
			// case 1.
			case 12:
				constellation = day > 21 ? CAPRICORN : SAGITTARIUS;
				break;
			// Reached only if month falls outside 1 to 12; it then falls back to AQUARIUS rather
			// than leaving the variable unset.
			default:
				constellation = AQUARIUS;
				break;
		}
		return constellation;
	}

	/**
	 * Inverse of getIndex for 0 to 11. Any other index, such as 12 or -1, matches no case and
	 * returns null, so callers must check the result.
	 */
	public static Constellation fromIndex(int index) {
		Constellation constellation = null;
		switch (index) {
			case 0:
				constellation = AQUARIUS;
				break;
			case 1:
				constellation = PISCES;
				break;
			case 2:
				constellation = ARIES;
				break;
			case 3:
				constellation = TAURUS;
				break;
			case 4:
				constellation = GEMINI;
				break;
			case 5:
				constellation = CANCER;
				break;
			case 6:
				constellation = LEO;
				break;
			case 7:
				constellation = VIRGO;
				break;
			case 8:
				constellation = LIBRA;
				break;
			case 9:
				constellation = SCORPIO;
				break;
			case 10:
				constellation = SAGITTARIUS;
				break;
			case 11:
				constellation = CAPRICORN;
				break;
		}
		return constellation;
	}

	/**
	 * Always returns twelve entries in index order. With withRange, each entry is the name, a
	 * space, then the range in parentheses; without it, each entry is the name alone.
	 */
	public static String[] getNames(boolean withRange) {
		String[] names = new String[12];
		for (int i = 0; i < 12; ++i) {
			// Going through fromIndex means slot i always holds the sign whose getIndex is i.
			Constellation constellation = fromIndex(i);
			if (withRange)
				names[i] = constellation.getName() + " (" + constellation.getRange() + ")";
			else
				names[i] = constellation.getName();
		}
		return names;
	}

	/**
	 * Every constant overrides all four methods. A new constant must do the same and must also be
	 * added to fromIndex and, where it applies, to the date switch.
	 */
	public abstract String getName();
	public abstract String getRange();
	public abstract int getIndex();
	public abstract int getIconRes();
}
