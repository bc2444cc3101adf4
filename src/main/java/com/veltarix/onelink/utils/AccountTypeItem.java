/*
 * Pairs an account kind with the drawable resource of its logo, chosen once in the constructor.
 */
package com.veltarix.onelink.utils;

import com.veltarix.onelink.R;

public class AccountTypeItem {
    public AccountType type;
    public Integer imageID;
    public String title;

    public AccountTypeItem(AccountType type) {
        this.type = type;
        // amazonMyMusic falls to default and keeps a null imageID; alexa and alexaSkill share one
        // logo; title is left null by this constructor.
        switch (type) {
            case onelink:
                imageID = R.drawable.logo_onelink_tintable;
                break;
            case alexa:
                imageID = R.drawable.alexa_logo;
                break;
            case alexaSkill:
                imageID = R.drawable.alexa_logo;
                break;
            case spotify:
                imageID = R.drawable.logo_spotify;
                break;
            case iheartradio:
                imageID = R.drawable.logo_iheartradio;
                break;
            case pandora:
                imageID = R.drawable.logo_pandora;
                break;
            case tunein:
                imageID = R.drawable.logo_tunein;
                break;
            case siriusxm:
                imageID = R.drawable.logo_siriusxm;
                break;
            case amazonMusic:
                imageID = R.drawable.logo_amazonmusic;
                break;
            default:
                break;
        }
    }
}
