package com.talrotia.android.iq.nstd.msg;

/**
 * Answer to a ResumeSessionRequest (msgType resumeSession).
 */
public class ResumeSessionResponse extends ResponseMsg {
}
