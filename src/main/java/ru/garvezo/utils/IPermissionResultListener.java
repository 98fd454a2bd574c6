package ru.garvezo.utils;

import android.support.annotation.NonNull;

/**
 * Интерфейс получения результата запроса разрешения от юзера на доступ
 * скорее всего должен быть в самом приложении
 */
public interface IPermissionResultListener {
    void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults);
}
