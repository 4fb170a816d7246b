package app.res;

/**
 * Layout resource ids.
 */
public abstract class ResIds {
    /**
     * Each value is the decimal form of the hex in its field name, e.g. 0x7f0c0025 = 2131492901.
     * Keep name and value in step when the table is regenerated. These are compile-time constants,
     * so Java copies them into every class that reads them, and a changed value takes effect there
     * only after those classes are recompiled.
     */
    public static final int layout7f0c0025 = 2131492901;
    public static final int layout7f0c0026 = 2131492902;
    /**
     * Values rise but are not contiguous. Ids that are skipped, such as 0x7f0c0027 to 0x7f0c002d,
     * have no field and cannot be reached through this class.
     */
    public static final int layout7f0c002e = 2131492910;
    /**
     * adLayout (0x7f0c0030) is inflated by NewsAdapter for every ad row. Its root must be a
     * LinearLayout because the inflated view is cast to one.
     */
    public static final int adLayout = 2131492912;
    public static final int layout7f0c0032 = 2131492914;
    public static final int layout7f0c0033 = 2131492915;
    public static final int layout7f0c0035 = 2131492917;
    public static final int layout7f0c0037 = 2131492919;
    public static final int layout7f0c0039 = 2131492921;
    public static final int layout7f0c003a = 2131492922;
    public static final int layout7f0c003b = 2131492923;
    public static final int layout7f0c003c = 2131492924;
    public static final int layout7f0c003d = 2131492925;
    public static final int layout7f0c0041 = 2131492929;
    public static final int layout7f0c0042 = 2131492930;
    public static final int layout7f0c0044 = 2131492932;
    public static final int layout7f0c0045 = 2131492933;
    public static final int layout7f0c0046 = 2131492934;
    public static final int layout7f0c0047 = 2131492935;
    public static final int layout7f0c0049 = 2131492937;
    public static final int layout7f0c004a = 2131492938;
    public static final int layout7f0c004b = 2131492939;
    public static final int layout7f0c004c = 2131492940;
    public static final int layout7f0c004d = 2131492941;
    public static final int layout7f0c004e = 2131492942;
    public static final int layout7f0c004f = 2131492943;
    public static final int layout7f0c0050 = 2131492944;
    public static final int layout7f0c0051 = 2131492945;
    public static final int layout7f0c0052 = 2131492946;
    public static final int layout7f0c0053 = 2131492947;
    public static final int layout7f0c0056 = 2131492950;
    public static final int layout7f0c0057 = 2131492951;
    public static final int layout7f0c0058 = 2131492952;
    public static final int layout7f0c0059 = 2131492953;
    public static final int layout7f0c005a = 2131492954;
    public static final int layout7f0c0071 = 2131492977;
    public static final int layout7f0c0072 = 2131492978;
    public static final int layout7f0c0075 = 2131492981;
    public static final int layout7f0c0076 = 2131492982;
    public static final int layout7f0c0077 = 2131492983;
    public static final int layout7f0c0078 = 2131492984;
    public static final int layout7f0c0079 = 2131492985;
    public static final int layout7f0c007c = 2131492988;
    public static final int layout7f0c007d = 2131492989;
    public static final int layout7f0c007e = 2131492990;
    public static final int layout7f0c007f = 2131492991;
    public static final int layout7f0c0081 = 2131492993;
    public static final int layout7f0c0082 = 2131492994;
    public static final int layout7f0c0083 = 2131492995;
    public static final int layout7f0c0084 = 2131492996;
    public static final int layout7f0c0085 = 2131492997;
    public static final int layout7f0c0086 = 2131492998;
    public static final int layout7f0c0087 = 2131492999;
    public static final int layout7f0c0089 = 2131493001;
    public static final int layout7f0c008a = 2131493002;
    public static final int layout7f0c008b = 2131493003;
    public static final int layout7f0c008c = 2131493004;
    public static final int layout7f0c008d = 2131493005;
    public static final int layout7f0c008f = 2131493007;
    public static final int layout7f0c0091 = 2131493009;
    public static final int layout7f0c0092 = 2131493010;
    public static final int layout7f0c0093 = 2131493011;
    public static final int layout7f0c0094 = 2131493012;
    public static final int layout7f0c0097 = 2131493015;
    public static final int layout7f0c0098 = 2131493016;
    public static final int layout7f0c009b = 2131493019;
    public static final int layout7f0c009c = 2131493020;
    public static final int layout7f0c009e = 2131493022;
    public static final int layout7f0c00a0 = 2131493024;
    public static final int layout7f0c00a1 = 2131493025;
    public static final int layout7f0c00a2 = 2131493026;
    public static final int layout7f0c00a4 = 2131493028;
    public static final int layout7f0c00a5 = 2131493029;
    public static final int layout7f0c00a6 = 2131493030;
    public static final int layout7f0c00a7 = 2131493031;
    public static final int layout7f0c00ac = 2131493036;
    public static final int layout7f0c00ad = 2131493037;
    public static final int layout7f0c00ae = 2131493038;
    public static final int layout7f0c00af = 2131493039;
    public static final int layout7f0c00b1 = 2131493041;
    public static final int layout7f0c00b2 = 2131493042;
    public static final int layout7f0c00b3 = 2131493043;
    public static final int layout7f0c00b5 = 2131493045;
    public static final int layout7f0c00b6 = 2131493046;
    public static final int layout7f0c00b7 = 2131493047;
    public static final int layout7f0c00b8 = 2131493048;
    public static final int layout7f0c00ba = 2131493050;
    public static final int layout7f0c00bb = 2131493051;
    public static final int layout7f0c00bc = 2131493052;
    public static final int layout7f0c00bd = 2131493053;
    public static final int layout7f0c00be = 2131493054;
    public static final int layout7f0c00bf = 2131493055;
    public static final int layout7f0c00c0 = 2131493056;
    public static final int layout7f0c00c3 = 2131493059;
    public static final int layout7f0c00c4 = 2131493060;
    public static final int layout7f0c00c6 = 2131493062;
    public static final int layout7f0c00c7 = 2131493063;
    public static final int layout7f0c00c8 = 2131493064;
    public static final int layout7f0c00c9 = 2131493065;
    public static final int layout7f0c00cc = 2131493068;
    public static final int layout7f0c00cd = 2131493069;
    public static final int layout7f0c00cf = 2131493071;
    public static final int layout7f0c00d1 = 2131493073;
    public static final int layout7f0c00d3 = 2131493075;
    public static final int layout7f0c00d4 = 2131493076;
    public static final int layout7f0c00d6 = 2131493078;
    public static final int layout7f0c00d7 = 2131493079;
    public static final int layout7f0c00d9 = 2131493081;
    public static final int layout7f0c00da = 2131493082;
    public static final int layout7f0c00db = 2131493083;
    public static final int layout7f0c00dc = 2131493084;
    public static final int layout7f0c00dd = 2131493085;
    public static final int layout7f0c00de = 2131493086;
    public static final int layout7f0c00e0 = 2131493088;
    public static final int layout7f0c00e2 = 2131493090;
    public static final int layout7f0c00e3 = 2131493091;
    public static final int layout7f0c00e4 = 2131493092;
    public static final int layout7f0c00e5 = 2131493093;
    public static final int layout7f0c00e6 = 2131493094;
    public static final int layout7f0c00e7 = 2131493095;
    /**
     * newsFragmentLayout (0x7f0c00ed) must hold IdRes.newsList as a ListView and IdRes.emptyText
     * as a TextView. newsRowLayout (0x7f0c00ee) must hold IdRes.newsHeadline and IdRes.newsDate as
     * TextViews, because both fragment and adapter look these up by id.
     */
    public static final int newsFragmentLayout = 2131493101;
    public static final int newsRowLayout = 2131493102;
    public static final int layout7f0c00f3 = 2131493107;
    public static final int layout7f0c00f5 = 2131493109;
    public static final int layout7f0c00f7 = 2131493111;
    public static final int layout7f0c00fe = 2131493118;
    public static final int layout7f0c00ff = 2131493119;
    public static final int layout7f0c0102 = 2131493122;
    public static final int layout7f0c0104 = 2131493124;
    public static final int layout7f0c0105 = 2131493125;
    public static final int layout7f0c0106 = 2131493126;
    public static final int layout7f0c0107 = 2131493127;
    public static final int layout7f0c0108 = 2131493128;
    public static final int layout7f0c0109 = 2131493129;
    public static final int layout7f0c010a = 2131493130;
    public static final int layout7f0c010b = 2131493131;
    public static final int layout7f0c010c = 2131493132;
    public static final int layout7f0c0110 = 2131493136;
    public static final int layout7f0c0111 = 2131493137;
    public static final int layout7f0c0113 = 2131493139;
    public static final int layout7f0c0114 = 2131493140;
    public static final int layout7f0c0116 = 2131493142;
    public static final int layout7f0c0117 = 2131493143;
    public static final int layout7f0c0119 = 2131493145;
    public static final int layout7f0c011b = 2131493147;
    public static final int layout7f0c011c = 2131493148;
    public static final int layout7f0c011d = 2131493149;
    public static final int layout7f0c011e = 2131493150;
    public static final int layout7f0c011f = 2131493151;
    public static final int layout7f0c0127 = 2131493159;
    public static final int layout7f0c0128 = 2131493160;
    public static final int layout7f0c0129 = 2131493161;
    public static final int layout7f0c012a = 2131493162;
    public static final int layout7f0c012b = 2131493163;
    public static final int layout7f0c012c = 2131493164;
    public static final int layout7f0c0130 = 2131493168;
    public static final int layout7f0c0132 = 2131493170;
    public static final int layout7f0c0133 = 2131493171;
    public static final int layout7f0c0134 = 2131493172;
    public static final int layout7f0c0135 = 2131493173;
    public static final int layout7f0c0136 = 2131493174;
    public static final int layout7f0c0137 = 2131493175;
    public static final int layout7f0c0139 = 2131493177;
    public static final int layout7f0c013a = 2131493178;
    public static final int layout7f0c013c = 2131493180;
    public static final int layout7f0c013e = 2131493182;
    public static final int layout7f0c0140 = 2131493184;
    public static final int layout7f0c0142 = 2131493186;
    public static final int layout7f0c0143 = 2131493187;
    public static final int layout7f0c0144 = 2131493188;
    public static final int layout7f0c0146 = 2131493190;
    public static final int layout7f0c014b = 2131493195;
    public static final int layout7f0c014c = 2131493196;
    public static final int layout7f0c014e = 2131493198;
    public static final int layout7f0c014f = 2131493199;
    public static final int layout7f0c0165 = 2131493221;
    public static final int layout7f0c0166 = 2131493222;
    public static final int layout7f0c0167 = 2131493223;
    public static final int layout7f0c0168 = 2131493224;
    public static final int layout7f0c016c = 2131493228;
    public static final int layout7f0c016d = 2131493229;
    public static final int layout7f0c016f = 2131493231;
    public static final int layout7f0c0171 = 2131493233;
    public static final int layout7f0c0172 = 2131493234;
    public static final int layout7f0c0173 = 2131493235;
    public static final int layout7f0c0174 = 2131493236;
    public static final int layout7f0c0181 = 2131493249;
    public static final int layout7f0c0182 = 2131493250;
    public static final int layout7f0c01a6 = 2131493286;
    public static final int layout7f0c01a7 = 2131493287;
    public static final int layout7f0c01a8 = 2131493288;
    public static final int layout7f0c01aa = 2131493290;
    public static final int layout7f0c01ab = 2131493291;
    public static final int layout7f0c01ad = 2131493293;
    public static final int layout7f0c01ae = 2131493294;
    public static final int layout7f0c01af = 2131493295;
    public static final int layout7f0c01b0 = 2131493296;
    public static final int layout7f0c01b2 = 2131493298;
    public static final int layout7f0c01b3 = 2131493299;
    public static final int layout7f0c01b4 = 2131493300;
    public static final int layout7f0c01b5 = 2131493301;
    public static final int layout7f0c01b6 = 2131493302;
    public static final int layout7f0c01b7 = 2131493303;
    public static final int layout7f0c01d0 = 2131493328;
    public static final int layout7f0c01fb = 2131493371;
    public static final int layout7f0c01fc = 2131493372;
    public static final int layout7f0c01fd = 2131493373;
    public static final int layout7f0c01fe = 2131493374;
    public static final int layout7f0c01ff = 2131493375;
    public static final int layout7f0c0200 = 2131493376;
    public static final int layout7f0c0201 = 2131493377;
    public static final int layout7f0c0202 = 2131493378;
    public static final int layout7f0c0203 = 2131493379;
    public static final int layout7f0c0204 = 2131493380;
    public static final int layout7f0c0205 = 2131493381;
    public static final int layout7f0c0206 = 2131493382;
    public static final int layout7f0c0207 = 2131493383;
    public static final int layout7f0c0208 = 2131493384;
    public static final int layout7f0c0209 = 2131493385;
    public static final int layout7f0c020a = 2131493386;
    public static final int layout7f0c020b = 2131493387;
    public static final int layout7f0c020c = 2131493388;
    public static final int layout7f0c020d = 2131493389;
    public static final int layout7f0c020e = 2131493390;
    public static final int layout7f0c020f = 2131493391;
}
