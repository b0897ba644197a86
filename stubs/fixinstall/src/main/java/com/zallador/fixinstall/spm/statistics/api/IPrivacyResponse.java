package com.zallador.fixinstall.spm.statistics.api;

/** Stand-in for com.zallador.fixinstall.spm.statistics.api.IPrivacyResponse: the user's answer to the usage-statistics question of a fix server. */
public interface IPrivacyResponse {

    enum UserPrivacyChoice { YES, NO, PROMPT }

    UserPrivacyChoice getUserPrivacyAnswer();

    void setUserPrivacyAnswer(UserPrivacyChoice answer);

    String getPrivacyMessage(boolean html);
}
