/*
 * Pairs an agreement's display name with the URL path that opens it.
 */
package ru.belvanor.wot.agreement;

public class AgreementInfo {
    public String nameSystem;
    public String url;

    public AgreementInfo(String nameSystem, String url) {
        this.nameSystem = nameSystem;
        this.url = url;
    }
}
