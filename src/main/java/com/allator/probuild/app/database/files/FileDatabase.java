package com.allator.probuild.app.database.files;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.allator.probuild.app.AppContext;

public abstract class FileDatabase extends RoomDatabase {

    private static FileDatabase instance;

    /**
     * Built on the first call and reused afterwards. The check and assignment are
     * synchronized, and the database file is named "files".
     */
    public static synchronized FileDatabase getInstance() {
        if (instance == null) {
            RoomDatabase.Builder builder =
                Room.databaseBuilder(AppContext.getContext(), FileDatabase.class, "files");
            builder.e();
            instance = (FileDatabase) builder.d();
        }
        return instance;
    }

    public abstract FileDao getFileDao();
}
