package com.kik.platform;

/**
 * Stand-in for the Kik messenger's client library: what an intent from Kik carries (type 1 a pick
 * request, 2 a message, 0 neither).
 */
public class KikData {
    public static final int TYPE_PICK = 1;
    public static final int TYPE_MESSAGE = 2;

    private final int mType;
    private final String mConvoId;
    private final KikMessage mMessage;

    KikData(int type, String convoId, KikMessage message) {
        mType = type;
        mConvoId = convoId;
        mMessage = message;
    }

    public int getType() {
        return mType;
    }

    public String getConvoId() {
        return mConvoId;
    }

    public KikMessage getMessage() {
        return mMessage;
    }
}
