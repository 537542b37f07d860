package com.cm.plugincluster;

/**
 * 如果R.java缺乏宿主资源，则需要手动加入
 * 
 */
public final class R {
	public static final class string {

		public static final int settings_language_ar = 0x7f06001d; // Arabic (ar)
		public static final int settings_language_bg = 0x7f06001e; // Bulgarian (bg)
		public static final int settings_language_cs = 0x7f06001f; // Czech (cs)
		public static final int settings_language_da = 0x7f060020; // Danish (da)
		public static final int settings_language_de = 0x7f060021; // German (de)
		public static final int settings_language_el = 0x7f060022; // Greek (el)
		/**
		 * English (en)
		 */
		public static final int settings_language_en = 0x7f060023; // English (en)
		public static final int settings_language_es = 0x7f060024; // Spanish (es)
		public static final int settings_language_es_us = 0x7f060025; // Spanish (US) (es-us)
		public static final int settings_language_fr = 0x7f060026; // French (fr)
		public static final int settings_language_he = 0x7f060027; // Hebrew (he, iw)
		public static final int settings_language_hi = 0x7f060028; // Hindi (hi)
		public static final int settings_language_hr = 0x7f060029; // Croatian (hr)
		public static final int settings_language_hu = 0x7f06002a; // Hungarian (hu)
		public static final int settings_language_id = 0x7f06002b; // Indonesian (id, in)
		public static final int settings_language_it = 0x7f06002c; // Italian (it)
		public static final int settings_language_ja = 0x7f06002d; // Japanese (ja)
		public static final int settings_language_ko = 0x7f06002e; // Korean (ko)
		public static final int settings_language_ms = 0x7f06002f; // Malay (ms)
		public static final int settings_language_nb = 0x7f060030; // Norwegian (nb)
		public static final int settings_language_nl = 0x7f060031; // Dutch (nl)
		public static final int settings_language_pl = 0x7f060032; // Polish (pl)
		public static final int settings_language_pt = 0x7f060033; // Portuguese (pt)
		public static final int settings_language_pt_br = 0x7f060034; // Portuguese (Brazil) (pt-br)
		public static final int settings_language_ro = 0x7f060035; // Romanian (ro)
		public static final int settings_language_ru = 0x7f060036; // Russian (ru)
		public static final int settings_language_sk = 0x7f060037; // Slovak (sk)
		public static final int settings_language_sr = 0x7f060038; // Serbian (sr)
		public static final int settings_language_th = 0x7f060039; // Thai (th)
		public static final int settings_language_tr = 0x7f06003a; // Turkish (tr)
		public static final int settings_language_uk = 0x7f06003b; // Ukrainian (uk)
		public static final int settings_language_vi = 0x7f06003c; // Vietnamese (vi)
		public static final int settings_language_zh_cn = 0x7f06003d; //Chinese (zh-cn, zh)
		public static final int settings_language_zh_tw = 0x7f06003e; //Chinese (zh-TW)

	}

}
