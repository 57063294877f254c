/*
 * Builds a fixed list of six cross-promotion entries, each a label, a drawable and a package name,
 * and returns one of them at random for the exit dialog.
 */
package com.selvonor.maria_qahdan;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class BackInAds {



    private songs_ads Ad(){
        List<songs_ads> ads = new ArrayList<>();
        ads.add( new songs_ads("حمل تطبيق اروع اغاني يمنية 2021 بدون نت",R.drawable.ads,"com.selvonor.yamani_mix_songs"));
        ads.add( new songs_ads("حمل تطبيق اروع اغاني يمنية 2021 بدون نت",R.drawable.ads,"com.selvonor.yamani_mix_songs"));
        ads.add( new songs_ads("حمل تطبيق اروع اغاني مروة قريعة 2021 بدون نت",R.drawable.ads2,"com.selvonor.marwah_quriah_2020"));
        ads.add( new songs_ads("حمل تطبيق اروع اغاني حسين الجسمي 2021 بدون نت",R.drawable.ads3,"com.selvonor.Hussain_Al_Jassmi_2020"));
        ads.add( new songs_ads("حمل تطبيق اروع اغاني عراقية 2021 بدون نت",R.drawable.ads4,"com.selvonor.mix_iraqi_2020"));
        ads.add( new songs_ads("حمل تطبيق اروع اغاني مهرجانات 2021 بدون نت",R.drawable.ads,"com.selvonor.mahrgnat2020"));

        // nextInt(size-1)+1 yields 1 to size-1, so index 0 is never returned: with six entries
        // nextInt(5) gives 0 to 4, and x is 1 to 5.
        int x = new Random().nextInt(ads.size()-1)+1;
        return ads.get(x);
    }


    songs_ads getAd() {
        return Ad();
    }
}
