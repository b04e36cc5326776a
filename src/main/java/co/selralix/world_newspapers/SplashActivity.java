/*
 * Applies the saved colour theme, plays a logo animation, and opens the startup screen chosen in
 * shared preferences once that animation ends. The theme number and startup page are both read
 * from the default preferences before any view is inflated, because setTheme only takes effect if
 * it runs before setContentView.
 */
package co.selralix.world_newspapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashActivity extends Activity {

    ImageView logoView;
    Animation splashAnimation, fadeOutAnimation;

    SharedPreferences preferences;
    int startUpPage;
    private Context CTX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CTX = this;

        //Initializing preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Getting the startUpPage
        startUpPage = preferences.getInt("startUpPage",0);
        // A default of -1 matches no branch below, so without a saved choice the activity keeps
        // the theme it already has. Any number above 6 does the same.
        int themeNo = preferences.getInt("themeNo", -1);

        if (themeNo == 1) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else if (themeNo == 2) {
            setTheme(R.style.AppTheme_BlueGray);
        } else if (themeNo == 3) {
            setTheme(R.style.AppTheme_Gray);
        } else if (themeNo == 4) {
            setTheme(R.style.AppTheme_Blue);
        } else if (themeNo == 5) {
            setTheme(R.style.AppTheme_Orange);
        } else if (themeNo == 6) {
            setTheme(R.style.AppTheme_Pink);
        }

        //Inflate XML Resource
        setContentView(R.layout.activity_splash);

        //Inflate Views and Load Animation
        logoView = findViewById(R.id.splashLogo);
        splashAnimation = AnimationUtils.loadAnimation(this,R.anim.splash);
        fadeOutAnimation = AnimationUtils.loadAnimation(this,R.anim.fade_out);

        //Animate the logo
        logoView.startAnimation(splashAnimation);

        //Redirect to Main/Favorite Activity on complete of animation
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // DO NOTHING
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // DO NOTHING
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Fade out animation on logo
                logoView.startAnimation(fadeOutAnimation);

                // The splash is finished before the next screen starts, so it leaves the back
                // stack and Back from the next screen does not return here.
                finish();

                Intent i;

                // startUpPage 8 opens FavoriteActivity with fragment extra 1, and 9 opens it with
                // extra 2. Every other value, including the default 0, opens MainActivity.
                switch (startUpPage) {
                    case 8:
                        i = new Intent(getBaseContext(), FavoriteActivity.class);
                        i.putExtra("fragment", 1);
                        break;
                    case 9:
                        i = new Intent(getBaseContext(), FavoriteActivity.class);
                        i.putExtra("fragment", 2);
                        break;
                    default:
                        i = new Intent(getBaseContext(), MainActivity.class);
                }

                startActivity(i);
            }

        });

    }

}
