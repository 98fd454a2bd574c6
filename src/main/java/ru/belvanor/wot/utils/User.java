/*
 * Builds identifier strings from the user id, advertising id and session id read from the HttpData
 * singleton. Each method reads the singleton at the moment it is called.
 */
package ru.belvanor.wot.utils;

import ru.garvezo.protocol.HttpData;

public class User {

    /**
     * имя user_id_adId_sessionId
     */
    static public String  getId(){
        return HttpData.getInstance().getUserId() + "_" + HttpData.getInstance().getAdvertisingId() + "_" + HttpData.getInstance().getSessionId();
    }

    /**
     * просто обьединяем adId и sessionId
     */
    static public String getPlainId(){
        // No separator is placed between the two parts, so the boundary between the advertising id
        // and the session id cannot be recovered from the result.
        return HttpData.getInstance().getAdvertisingId() + HttpData.getInstance().getSessionId();
    }

    /**
     * user_id_adId_sessionId + id программы
     */
    static public String getIdAndAppId(){
        // Same string as getId with "_" and Constants.ID appended; any null part is concatenated
        // as the text "null".
        return HttpData.getInstance().getUserId() + "_" + HttpData.getInstance().getAdvertisingId() + "_" + HttpData.getInstance().getSessionId() + "_" + Constants.ID;
    }

}
