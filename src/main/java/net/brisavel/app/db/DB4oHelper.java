/*
 * Opens one db4o object container on first use and reopens it if it was closed. The container is
 * static, so every helper shares it, whichever Context opened it. UserBean is set to cascade
 * updates, activation and deletes into the objects it references.
 */
package net.brisavel.app.db;

import android.content.Context;
import android.util.Log;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.config.EmbeddedConfiguration;

import java.io.IOException;

import net.brisavel.app.model.UserBean;

public class DB4oHelper {

    private Context context;
    private static ObjectContainer oc = null;

    public DB4oHelper(Context ctx) {
        context = ctx;
    }

    public ObjectContainer db() {
        try {
            // A closed container is replaced, so db() works again after close().
            if (oc == null || oc.ext().isClosed()) {
                oc = Db4oEmbedded.openFile(dbConfig(),
                        db4oDBFullPath(context));
            }
        } catch (Exception ie) {
            Log.e(DB4oHelper.class.getName(), ie.toString());
            // Callers get null when the file cannot be opened and must check for it.
            return null;
        }
        return oc;
    }

    private EmbeddedConfiguration dbConfig() throws IOException {
        EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();

        configuration.common().objectClass(UserBean.class).cascadeOnUpdate(true);
        configuration.common().objectClass(UserBean.class).cascadeOnActivate(true);
        configuration.common().objectClass(UserBean.class).cascadeOnDelete(true);

        return configuration;
    }

    private String db4oDBFullPath(Context ctx) {
        // The file lives in the app's private "data" directory.
        return ctx.getDir("data", Context.MODE_PRIVATE) + "/userbean.db4o";
    }

    public void close() {
        // Closes the shared container for every helper, and the next db() call reopens it.
        if (oc != null) {
            oc.close();
        }
    }

}
