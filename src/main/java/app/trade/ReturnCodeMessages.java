/*
 * Maps return-code strings to Android string resource ids in one static table, filled when the
 * class is first initialised, and getReturnMessage turns a code plus an optional server message
 * into display text. A non-empty server message always takes precedence, and the table is
 * consulted only otherwise. Codes containing ATH may get the code appended in parentheses, and a
 * code that resolves to no text falls back to the RTN_UNKNOWN string, so the result is never null.
 */
package app.trade;

import android.content.res.Resources;

import com.ettrade.ssplus.android.ffgwm.R;

import java.util.HashMap;

/**
 * Holds only static members and is abstract, so it is used through the class name and cannot be
 * instantiated directly.
 */
public abstract class ReturnCodeMessages {

    /**
     * A raw HashMap from code string to boxed Integer resource id; getReturnMessage casts values
     * back to Integer, so a value of any other type put here would fail that cast. Being public
     * and non-final, its contents are shared by every caller.
     */
    public static HashMap messageKeyMap;

    static {
        // Runs once, on first use of the class; class-initialisation locking in the JVM means any
        // thread that reads the map afterwards sees the filled table.
        messageKeyMap = new HashMap();
        // Keys match by exact, case-sensitive string equality, so a caller must pass the code's
        // text exactly as written here, for example RTN00001, not rtn00001 or 1.
        messageKeyMap.put("RTN00000", R.string.RTN00000);
        messageKeyMap.put("RTN00001", R.string.RTN00001);
        messageKeyMap.put("RTN00002", R.string.RTN00002);
        messageKeyMap.put("RTN00003", R.string.RTN00003);
        messageKeyMap.put("RTN00004", R.string.RTN00004);
        messageKeyMap.put("RTN00005", R.string.RTN00005);
        messageKeyMap.put("RTN00006", R.string.RTN00006);
        // Numbering is not contiguous: RTN00007 to RTN00099 and RTN00101 have no key, so those
        // codes resolve to null here and, without a server message, end as the unknown text.
        messageKeyMap.put("RTN00100", R.string.RTN00100);
        messageKeyMap.put("RTN00102", R.string.RTN00102);
        messageKeyMap.put("RTN00103", R.string.RTN00103);
        // RTN00201 through RTN00222 form an unbroken run across the blank lines below.
        messageKeyMap.put("RTN00201", R.string.RTN00201);
        messageKeyMap.put("RTN00202", R.string.RTN00202);
        messageKeyMap.put("RTN00203", R.string.RTN00203);
        messageKeyMap.put("RTN00204", R.string.RTN00204);
        messageKeyMap.put("RTN00205", R.string.RTN00205);
        messageKeyMap.put("RTN00206", R.string.RTN00206);

        messageKeyMap.put("RTN00207", R.string.RTN00207);
        messageKeyMap.put("RTN00208", R.string.RTN00208);
        messageKeyMap.put("RTN00209", R.string.RTN00209);
        messageKeyMap.put("RTN00210", R.string.RTN00210);
        messageKeyMap.put("RTN00211", R.string.RTN00211);
        messageKeyMap.put("RTN00212", R.string.RTN00212);
        messageKeyMap.put("RTN00213", R.string.RTN00213);
        messageKeyMap.put("RTN00214", R.string.RTN00214);
        messageKeyMap.put("RTN00215", R.string.RTN00215);
        messageKeyMap.put("RTN00216", R.string.RTN00216);
        messageKeyMap.put("RTN00217", R.string.RTN00217);
        messageKeyMap.put("RTN00218", R.string.RTN00218);
        messageKeyMap.put("RTN00219", R.string.RTN00219);

        messageKeyMap.put("RTN00220", R.string.RTN00220);
        messageKeyMap.put("RTN00221", R.string.RTN00221);
        messageKeyMap.put("RTN00222", R.string.RTN00222);


        // Four keys, unknown, RTN_UNKNOWN, connection and RTN_CONNECTION, share the RTN_UNKNOWN
        // resource and so produce identical text; in this group only timeout has a resource of its
        // own.
        messageKeyMap.put("unknown", R.string.RTN_UNKNOWN);
        messageKeyMap.put("RTN_UNKNOWN", R.string.RTN_UNKNOWN);
        messageKeyMap.put("connection", R.string.RTN_UNKNOWN);
        messageKeyMap.put("RTN_CONNECTION", R.string.RTN_UNKNOWN);
        messageKeyMap.put("timeout", R.string.RTN_TIMEOUT);


        //Initial Public Offering
        messageKeyMap.put("RTN00401", R.string.eipoalert_message_closed);
        // RTN00401 to RTN00407 point at eipoalert_message resources instead of RTN-named ones, so
        // the key alone does not tell which resource a code uses.
        messageKeyMap.put("RTN00402", R.string.eipoalert_message_subscribed);
        messageKeyMap.put("RTN00403", R.string.eipoalert_message_maginexceed);
        messageKeyMap.put("RTN00404", R.string.eipoalert_message_postponed);
        messageKeyMap.put("RTN00405", R.string.eipoalert_message_infoupdated);
        messageKeyMap.put("RTN00406", R.string.eipoalert_message_maxloanexceed);
        messageKeyMap.put("RTN00407", R.string.eipoalert_message_validationfailed);

        // Negative codes are keyed by their decimal text with a leading minus, so an int code must
        // go through String.valueOf first; -12 becomes the key -12.
        messageKeyMap.put("-1",R.string.returncode_n1);
        messageKeyMap.put("-2",R.string.returncode_n2);
        messageKeyMap.put("-3",R.string.returncode_n3);
        messageKeyMap.put("-4",R.string.returncode_n4);
        messageKeyMap.put("-5",R.string.returncode_n5);
        messageKeyMap.put("-6",R.string.returncode_n6);
        messageKeyMap.put("-7",R.string.returncode_n7);
        messageKeyMap.put("-8",R.string.returncode_n8);
        messageKeyMap.put("-9",R.string.returncode_n9);
        messageKeyMap.put("-10",R.string.returncode_n10);
        messageKeyMap.put("-11",R.string.returncode_n11);
        messageKeyMap.put("-12",R.string.returncode_n12);
        messageKeyMap.put("1",R.string.returncode_1);
        messageKeyMap.put("2",R.string.returncode_2);
        messageKeyMap.put("3",R.string.returncode_3);
        // Single-digit codes skip 4: looking up 4 returns null and, without a server message,
        // yields the unknown text.
        messageKeyMap.put("5",R.string.returncode_5);
        messageKeyMap.put("6",R.string.returncode_6);
        messageKeyMap.put("7",R.string.returncode_7);
        messageKeyMap.put("8",R.string.returncode_8);
        messageKeyMap.put("9",R.string.returncode_9);

        // 20000 to 20096 are contiguous; a numeric code padded or spaced differently, such as
        // 020000, matches nothing.
        messageKeyMap.put("20000", R.string.returncode_20000);
        messageKeyMap.put("20001", R.string.returncode_20001);
        messageKeyMap.put("20002", R.string.returncode_20002);
        messageKeyMap.put("20003", R.string.returncode_20003);
        messageKeyMap.put("20004", R.string.returncode_20004);
        messageKeyMap.put("20005", R.string.returncode_20005);
        messageKeyMap.put("20006", R.string.returncode_20006);
        messageKeyMap.put("20007", R.string.returncode_20007);
        messageKeyMap.put("20008", R.string.returncode_20008);
        messageKeyMap.put("20009", R.string.returncode_20009);
        messageKeyMap.put("20010", R.string.returncode_20010);
        messageKeyMap.put("20011", R.string.returncode_20011);
        messageKeyMap.put("20012", R.string.returncode_20012);
        messageKeyMap.put("20013", R.string.returncode_20013);
        messageKeyMap.put("20014", R.string.returncode_20014);
        messageKeyMap.put("20015", R.string.returncode_20015);
        messageKeyMap.put("20016", R.string.returncode_20016);
        messageKeyMap.put("20017", R.string.returncode_20017);
        messageKeyMap.put("20018", R.string.returncode_20018);
        messageKeyMap.put("20019", R.string.returncode_20019);
        messageKeyMap.put("20020", R.string.returncode_20020);
        messageKeyMap.put("20021", R.string.returncode_20021);
        messageKeyMap.put("20022", R.string.returncode_20022);
        messageKeyMap.put("20023", R.string.returncode_20023);
        messageKeyMap.put("20024", R.string.returncode_20024);
        messageKeyMap.put("20025", R.string.returncode_20025);
        messageKeyMap.put("20026", R.string.returncode_20026);
        messageKeyMap.put("20027", R.string.returncode_20027);
        messageKeyMap.put("20028", R.string.returncode_20028);
        messageKeyMap.put("20029", R.string.returncode_20029);
        messageKeyMap.put("20030", R.string.returncode_20030);
        messageKeyMap.put("20031", R.string.returncode_20031);
        messageKeyMap.put("20032", R.string.returncode_20032);
        messageKeyMap.put("20033", R.string.returncode_20033);
        messageKeyMap.put("20034", R.string.returncode_20034);
        messageKeyMap.put("20035", R.string.returncode_20035);
        messageKeyMap.put("20036", R.string.returncode_20036);
        messageKeyMap.put("20037", R.string.returncode_20037);
        messageKeyMap.put("20038", R.string.returncode_20038);
        messageKeyMap.put("20039", R.string.returncode_20039);
        messageKeyMap.put("20040", R.string.returncode_20040);
        messageKeyMap.put("20041", R.string.returncode_20041);
        messageKeyMap.put("20042", R.string.returncode_20042);
        messageKeyMap.put("20043", R.string.returncode_20043);
        messageKeyMap.put("20044", R.string.returncode_20044);
        messageKeyMap.put("20045", R.string.returncode_20045);
        messageKeyMap.put("20046", R.string.returncode_20046);
        messageKeyMap.put("20047", R.string.returncode_20047);
        messageKeyMap.put("20048", R.string.returncode_20048);
        messageKeyMap.put("20049", R.string.returncode_20049);
        messageKeyMap.put("20050", R.string.returncode_20050);
        messageKeyMap.put("20051", R.string.returncode_20051);
        messageKeyMap.put("20052", R.string.returncode_20052);
        messageKeyMap.put("20053", R.string.returncode_20053);
        messageKeyMap.put("20054", R.string.returncode_20054);
        messageKeyMap.put("20055", R.string.returncode_20055);
        messageKeyMap.put("20056", R.string.returncode_20056);
        messageKeyMap.put("20057", R.string.returncode_20057);
        messageKeyMap.put("20058", R.string.returncode_20058);
        messageKeyMap.put("20059", R.string.returncode_20059);
        messageKeyMap.put("20060", R.string.returncode_20060);
        messageKeyMap.put("20061", R.string.returncode_20061);
        messageKeyMap.put("20062", R.string.returncode_20062);
        messageKeyMap.put("20063", R.string.returncode_20063);
        messageKeyMap.put("20064", R.string.returncode_20064);
        messageKeyMap.put("20065", R.string.returncode_20065);
        messageKeyMap.put("20066", R.string.returncode_20066);
        messageKeyMap.put("20067", R.string.returncode_20067);
        messageKeyMap.put("20068", R.string.returncode_20068);
        messageKeyMap.put("20069", R.string.returncode_20069);
        messageKeyMap.put("20070", R.string.returncode_20070);
        messageKeyMap.put("20071", R.string.returncode_20071);
        messageKeyMap.put("20072", R.string.returncode_20072);
        messageKeyMap.put("20073", R.string.returncode_20073);
        messageKeyMap.put("20074", R.string.returncode_20074);
        messageKeyMap.put("20075", R.string.returncode_20075);
        messageKeyMap.put("20076", R.string.returncode_20076);
        messageKeyMap.put("20077", R.string.returncode_20077);
        messageKeyMap.put("20078", R.string.returncode_20078);
        messageKeyMap.put("20079", R.string.returncode_20079);
        messageKeyMap.put("20080", R.string.returncode_20080);
        messageKeyMap.put("20081", R.string.returncode_20081);
        messageKeyMap.put("20082", R.string.returncode_20082);
        messageKeyMap.put("20083", R.string.returncode_20083);
        messageKeyMap.put("20084", R.string.returncode_20084);
        messageKeyMap.put("20085", R.string.returncode_20085);
        messageKeyMap.put("20086", R.string.returncode_20086);
        messageKeyMap.put("20087", R.string.returncode_20087);
        messageKeyMap.put("20088", R.string.returncode_20088);
        messageKeyMap.put("20089", R.string.returncode_20089);
        messageKeyMap.put("20090", R.string.returncode_20090);
        messageKeyMap.put("20091", R.string.returncode_20091);
        messageKeyMap.put("20092", R.string.returncode_20092);
        messageKeyMap.put("20093", R.string.returncode_20093);
        messageKeyMap.put("20094", R.string.returncode_20094);
        messageKeyMap.put("20095", R.string.returncode_20095);
        messageKeyMap.put("20096", R.string.returncode_20096);
        // 20097 and 20098 have no key between this and the previous entry.
        messageKeyMap.put("20099", R.string.returncode_20099);
        messageKeyMap.put("20100", R.string.returncode_20100);



        // 20101 to 20108 have no key.
        messageKeyMap.put("20109", R.string.returncode_20109);
        messageKeyMap.put("20110", R.string.returncode_20110);
        messageKeyMap.put("20111", R.string.returncode_20111);
        messageKeyMap.put("20112", R.string.returncode_20112);
        messageKeyMap.put("20113", R.string.returncode_20113);
        // 20114 to 20116 are skipped.
        messageKeyMap.put("20117", R.string.returncode_20117);
        messageKeyMap.put("20118", R.string.returncode_20118);
        // 20119 to 20122 are skipped.
        messageKeyMap.put("20123", R.string.returncode_20123);
        messageKeyMap.put("20124", R.string.returncode_20124);

        // Any string can be a key, and the changepwd_ prefix keeps these apart from plain numeric
        // codes such as 1.
        messageKeyMap.put("changepwd_1", R.string.changepwd_1);
        messageKeyMap.put("changepwd_2", R.string.changepwd_2);
        messageKeyMap.put("changepwd_3", R.string.changepwd_3);
        messageKeyMap.put("changepwd_4", R.string.changepwd_4);
        messageKeyMap.put("changepwd_5", R.string.changepwd_5);
        messageKeyMap.put("changepwd_6", R.string.changepwd_6);

        messageKeyMap.put("forcelogout_1", R.string.returncode_forcelogout_1);
        messageKeyMap.put("forcelogout_2", R.string.returncode_forcelogout_2);
        messageKeyMap.put("forcelogout_3", R.string.returncode_forcelogout_3);
        // The minus sign is part of this key, so the lookup text must be exactly forcelogout_-4;
        // there is no forcelogout_4.
        messageKeyMap.put("forcelogout_-4", R.string.returncode_forcelogout_n4);

        // Keys containing ATH are the ones getReturnMessage may tag with the code; see the
        // contains check there.
        messageKeyMap.put("ATH00001", R.string.tfa_common_error_content_ATH00001);
        messageKeyMap.put("ATH00002", R.string.tfa_common_error_content_ATH00002);
        messageKeyMap.put("ATH00003", R.string.tfa_common_error_content_ATH00003);
        messageKeyMap.put("ATH00004", R.string.tfa_common_error_content_ATH00004);
        messageKeyMap.put("ATH00005", R.string.tfa_common_error_content_ATH00005);
        messageKeyMap.put("ATH00006", R.string.tfa_common_error_content_ATH00006);
        messageKeyMap.put("ATH00007", R.string.tfa_common_error_content_ATH00007);
        messageKeyMap.put("ATH00008", R.string.tfa_common_error_content_ATH00008);
        messageKeyMap.put("ATH00009", R.string.tfa_common_error_content_ATH00009);
        messageKeyMap.put("ATH00010", R.string.tfa_common_error_content_ATH00010);
        messageKeyMap.put("ATH00011", R.string.tfa_common_error_content_ATH00011);
        messageKeyMap.put("ATH00012", R.string.tfa_common_error_content_ATH00012);
        messageKeyMap.put("ATH00013", R.string.tfa_common_error_content_ATH00013);
        messageKeyMap.put("ATH00014", R.string.tfa_common_error_content_ATH00014);
        messageKeyMap.put("ATH00015", R.string.tfa_common_error_content_ATH00015);
        messageKeyMap.put("ATH00016", R.string.tfa_common_error_content_ATH00016);
        messageKeyMap.put("ATH00017", R.string.tfa_common_error_content_ATH00017);
        messageKeyMap.put("ATH00018", R.string.tfa_common_error_content_ATH00018);
        messageKeyMap.put("ATH00019", R.string.tfa_common_error_content_ATH00019);
        messageKeyMap.put("ATH00020", R.string.tfa_common_error_content_ATH00020);
        messageKeyMap.put("ATH00021", R.string.tfa_common_error_content_ATH00021);
        messageKeyMap.put("ATH00022", R.string.tfa_common_error_content_ATH00022);
        messageKeyMap.put("ATH00023", R.string.tfa_common_error_content_ATH00023);
        messageKeyMap.put("ATH00024", R.string.tfa_common_error_content_ATH00024);

        messageKeyMap.put("ATH00025", R.string.tfa_common_error_content_ATH00025);
        messageKeyMap.put("ATH00026", R.string.tfa_common_error_content_ATH00026);
        messageKeyMap.put("ATH00027", R.string.tfa_common_error_content_ATH00027);
        messageKeyMap.put("ATH00028", R.string.tfa_common_error_content_ATH00028);
        messageKeyMap.put("ATH00029", R.string.tfa_common_error_content_ATH00029);
        messageKeyMap.put("ATH00030", R.string.tfa_common_error_content_ATH00030);
        messageKeyMap.put("ATH00031", R.string.tfa_common_error_content_ATH00031);
        messageKeyMap.put("ATH00032", R.string.tfa_common_error_content_ATH00032);
        messageKeyMap.put("ATH00033", R.string.tfa_common_error_content_ATH00033);
        // ATH00034 has no key, so that code gives the unknown text unless the server sends a
        // message; with a server message the suffix rule still applies, e.g. message x becomes x
        // (ATH00034).
        messageKeyMap.put("ATH00035", R.string.tfa_common_error_content_ATH00035);
        messageKeyMap.put("ATH00036", R.string.tfa_common_error_content_ATH00036);
        messageKeyMap.put("ATH00037", R.string.tfa_common_error_content_ATH00037);
        messageKeyMap.put("ATH00038", R.string.tfa_common_error_content_ATH00038);




    }

    /**
     * Resolves the text in three steps: take the server message or the table entry, append the
     * code for some ATH codes, then fall back to RTN_UNKNOWN.
     */
    public static String getReturnMessage(String code, Resources rs, String serverErrorMsg) {
        String returnMsg = null;
        // The lookup happens before the server message is checked but is used only when that
        // message is null or empty; a missing key, or a null code, gives null here rather than an
        // exception.
        Integer returnKey = (Integer) ReturnCodeMessages.messageKeyMap.get(code);
        // A server message wins whenever it has at least one character, even a single space; only
        // null or empty defers to the table.
        if (null != serverErrorMsg && !serverErrorMsg.equals("")) {
            returnMsg = serverErrorMsg;
        } else {
            if (null != returnKey) {
                // getText returns a CharSequence that may carry styling, and toString keeps only
                // its characters; an id not present in the resources makes getText throw
                // Resources.NotFoundException.
                returnMsg = rs.getText(returnKey).toString();
            }
        }
        // The code is appended only when text was found, the code contains ATH anywhere, and the
        // server message is non-null without ATH in it. Code ATH00005 with message Session expired
        // gives Session expired (ATH00005); with an empty message the table text gets the same
        // suffix; with a null message the table text comes back bare; a message already containing
        // ATH is unchanged. Since code.contains runs whenever text was found, code must be
        // non-null then.
        if (returnMsg != null && code.contains("ATH") && (serverErrorMsg != null && !serverErrorMsg.contains("ATH"))) {
            returnMsg += " (" + code + ")";
        }

        // Reached when neither source gave text, for example code 4 with a null server message.
        if (returnMsg == null)
            returnMsg = rs.getText(R.string.RTN_UNKNOWN).toString();

        return returnMsg;
    }
}
