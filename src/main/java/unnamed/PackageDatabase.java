/*
 * Keeps the local package table in SQLite through ORMLite and hands out one shared helper per
 * process. Reads go through the static DAO. savePackage writes on a new thread via
 * PackageSaveTask, and the busy flag, lock and condition let loadAllPackages wait until a pending
 * write has finished. Only loadAllPackages waits on that flag; getPackages and the deletes call
 * the DAO directly. A change of schema version drops and recreates the table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sytanex.twoborange3.EnumPkg.CatChoice;
import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PackageDatabase extends OrmLiteSqliteOpenHelper {
    /**
     * volatile lets the unsynchronized first read in getInstance see a fully built helper.
     */
    private static volatile PackageDatabase instance;
    // the DAO object we use to access the package table
    static volatile RuntimeExceptionDao<PackageObject, Integer> packageDao;
    /**
     * Guards busy. Threads waiting on condition are woken by PackageSaveTask once a write ends.
     */
    ReentrantLock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    /**
     * True from savePackage until PackageSaveTask finishes its write.
     */
    boolean busy = false;

    private PackageDatabase(Context context) {
        // Raising the version number runs onUpgrade on existing installs.
        super(context, "package2borange.db", null, 3);
        // Static so PackageSaveTask can reach it; it is created only once.
        if (packageDao == null) {
            packageDao = getRuntimeExceptionDao(PackageObject.class);
        }
    }

    public static PackageDatabase getInstance(Context context) {
        PackageDatabase inst = instance;
        if (inst != null) {
            return inst;
        }
        synchronized (PackageDatabase.class) {
            if (instance == null) {
                // Keeping the application context stops the long-lived singleton from holding an
                // Activity.
                instance = new PackageDatabase(context.getApplicationContext());
            }
            return instance;
        }
    }

    public List<PackageObject> getPackages(final CatChoice cat) throws SQLException {
        // CatChoice.all means no filter; any other value is matched against the category column by
        // its toString.
        if (cat.equals(CatChoice.all)) {
            return packageDao.queryForAll();
        } else {
            return queryByCategory(cat);
        }
    }

    private List<PackageObject> queryByCategory(final CatChoice cat) throws SQLException {
        QueryBuilder<PackageObject, Integer> qb = packageDao.queryBuilder();
        qb.where().eq("category", cat.toString());
        PreparedQuery<PackageObject> preparedQuery = qb.prepare();
        return packageDao.query(preparedQuery);
    }

    public List<PackageObject> loadAllPackages() throws SQLException {
        QueryBuilder<PackageObject, Integer> qb;
        List<PackageObject> packageList;
        lock.lock();
        try {
            // A loop rather than an if, because a wakeup does not guarantee that busy has been
            // cleared.
            while (busy) {
                try {
                    condition.await();
                } catch (final InterruptedException ex) {
                    // An interrupt returns null instead of a list, so callers must handle null.
                    return null;
                }
            }
            busy = true;
            try {
                qb = packageDao.queryBuilder();
                PreparedQuery<PackageObject> preparedQuery = qb.prepare();
                packageList = packageDao.query(preparedQuery);
            } finally {
                // cleared again, or the next load would wait for a save that never comes
                busy = false;
            }
        } finally {
            lock.unlock();
        }
        return packageList;
    }

    public void savePackage(final PackageObject packageObject) {
        // set under the lock, so a load on another thread sees it
        lock.lock();
        try {
            busy = true;
        } finally {
            lock.unlock();
        }
        new Thread(new PackageSaveTask(this, packageObject)).start();
    }

    public void deleteAllPackages() {
        List<PackageObject> packageList = packageDao.queryForAll();
        packageDao.delete(packageList);
    }

    public void deletePackage(final PackageObject packageObject) {
        packageDao.delete(packageObject);
    }

    @Override
    public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PackageObject.class);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        try {
            // The true flag ignores errors such as a missing table; every stored package is lost
            // on upgrade.
            TableUtils.dropTable(connectionSource, PackageObject.class, true);
            onCreate(database, connectionSource);
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
