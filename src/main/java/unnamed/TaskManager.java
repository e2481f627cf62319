/*
 * Keeps the database helper given to init so that release can close it. getInstance returns null
 * until init has run, and a later init replaces the instance.
 */
package unnamed;

/**
 * Holds the database helper opened at start and closes it on release.
 */
public class TaskManager {
    private static TaskManager instance;
    private final MeshDatabaseHelper databaseHelper;

    private TaskManager(MeshDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static void init(MeshDatabaseHelper databaseHelper) {
        instance = new TaskManager(databaseHelper);
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public void release() {
        databaseHelper.close();
    }
}
