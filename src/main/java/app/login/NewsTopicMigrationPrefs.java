/*
 * Stores and reads one boolean, whether the news topic migration has completed, in the private
 * "start_up_checking" SharedPreferences file. It reads false until true is stored, and apply
 * writes asynchronously.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class NewsTopicMigrationPrefs {
    public static boolean isNewsTopicMigrationCompleted(Context context) {
        return getPrefs(context).getBoolean("has_news_topic_migration_completed", false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("start_up_checking", Context.MODE_PRIVATE);
    }

    public static void setNewsTopicMigrationCompleted(Context context, boolean completed) {
        getPrefs(context).edit().putBoolean("has_news_topic_migration_completed", completed).apply();
    }
}
