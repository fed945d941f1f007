package com.lordeza.konverter.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.database.SettingsDb;

import java.util.Locale;

/**
 * Дополнительные общие ф-ии
 */

public final class AndroidUtils {

    /**
     * Получение ф-ей пакета
     * @param context - контекст приложения
     * @param packageId - идентификатор приложения по которому нужно получить инфу
     * @return - полученная инфа
     */
    public static PackageInfo getPackageInfo(Context context, String packageId)
    {
        PackageManager manager = context.getPackageManager();
        PackageInfo result = null;

        try {
            result = manager.getPackageInfo(packageId, 0);
        }
        catch (PackageManager.NameNotFoundException ignored) { }

        return result;
    }

    /**
     * Перезагрузка активити
     * @param activity - текущая активити
     */
    public static void restartActivity(Activity activity)
    {
        // The same intent is reused and the transition is disabled on both sides so the restart is
        // not visibly animated.
        Intent restartIntent = activity.getIntent();
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();

        // Убираем анимацию перехода
        activity.overridePendingTransition(0, 0);
        activity.startActivity(restartIntent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Применение темы
     * @param context - контекст приложения
     */
    public static void applyTheme(Context context)
    {
        // Any theme value other than 0, 1 or 2 keeps AppBaseTheme.
        int selectedTheme = R.style.AppBaseTheme;
        SettingsDb db = SettingsDb.getInstance(context);
        switch (db.theme)
        {
            case 0:
                // Тёмная
                selectedTheme = R.style.AppBase2Theme;
                break;
            case 1:
                // С тёмной строкой заголовка, но со светлым содержимым активити
                selectedTheme = R.style.AppLight2Theme;
                break;
            case 2:
                // Светлая
                selectedTheme = R.style.AppLightTheme;
                break;
        }
        // Called before the locale is applied; both must be applied before views are created to
        // take effect.
        context.setTheme(selectedTheme);

        setLocale(context, db.lang);
    }

    /**
     * Устанавливаем отступы списка
     * @param listView - отображаемый список
     * @param paddingTop - отступ сверху (в px) или null, если не нужно
     * @param paddingBottom - отступ снизу (в px) или null, если не нужно
     */
    public static void setListPadding(ListView listView, Integer paddingTop, Integer paddingBottom)
    {
        // Padding is added as empty header and footer views, only if none exist yet, so repeated
        // calls do not stack space.
        if (paddingTop!=null && listView.getHeaderViewsCount()==0)
        {
            View view = new View(listView.getContext());
            view.setMinimumHeight(paddingTop);
            listView.addHeaderView(view);
        }

        // Отступ снизу
        if (paddingBottom!=null && listView.getFooterViewsCount()==0)
        {
            View view = new View(listView.getContext());
            view.setMinimumHeight(paddingBottom);
            listView.addFooterView(view);
        }
    }

    /**
     * Устанавливаем язык программы
     * @param context - контекст приложения
     * @param lang - код языка
     */
    private static void setLocale(Context context, String lang)
    {
        // Changes the process-wide default locale as well as this context's resources.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(
                config, context.getResources().getDisplayMetrics());
    }

    /**
     * Whether the ad-free mode is on: EMailActivity writes "tests" under the key "tests" of the
     * "Setting" preferences (and "-" to switch it off).
     */
    public static boolean getTest(Context context)
    {
        return "tests".equals(context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("tests", "-"));
    }
}
