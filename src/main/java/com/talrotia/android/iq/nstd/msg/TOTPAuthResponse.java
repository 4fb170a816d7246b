package com.talrotia.android.iq.nstd.msg;

/**
 * The trade server's answer to a one-time-password authorisation (msgType totpAuth); its return code goes to
 * the open authorisation dialog.
 */
public class TOTPAuthResponse extends ResponseMsg {
}
