/*
 * Checks that every layout resource under src/main/res inflates, and that every generated binding
 * class with a three-argument static inflate can inflate its layout, both in an AppCompatActivity
 * built by Robolectric. Each test gathers failures item by item instead of stopping at the first.
 * It then makes one assertion whose message gives the item count and each failing item's innermost
 * cause. The inflate helper retries attached to a parent for layouts that cannot inflate detached,
 * and rootCause unwraps exception chains for both tests.
 */
package com.belvinia.evnenia.res;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belvinia.evnenia.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** Every layout of src/main/res inflates, and every ViewBinding finds the views it requires. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    // views in some layouts take their context as the Activity
    private final Context context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void everyLayoutInflates() {
        TreeSet<String> names = new TreeSet<>();
        // The filter takes every directory whose name starts with "layout", so qualified folders
        // such as layout-land count too. The TreeSet merges a name found in several of them:
        // main.xml in layout and in layout-land yields the single name "main", inflated once.
        for (File dir : new File("src/main/res").listFiles((d, n) -> n.startsWith("layout"))) {
            for (String file : dir.list()) {
                // Drops the extension, so "activity_main.xml" becomes "activity_main", the name
                // getIdentifier looks up.
                names.add(file.substring(0, file.lastIndexOf('.')));
            }
        }
        List<String> failures = new ArrayList<>();
        for (String name : names) {
            // getIdentifier returns 0 for a name with no resource, and inflating id 0 throws a
            // RuntimeException that is recorded below like any other failure.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                inflate(id);
            } catch (RuntimeException e) {
                failures.add(name + ": " + rootCause(e));
            }
        }
        assertTrue(names.size() + " layouts, failing:\n" + String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void everyBindingBinds() throws Exception {
        List<String> failures = new ArrayList<>();
        int count = 0;
        // Binding class names come from the .java file names in these two source folders, so a
        // binding without a source file there is not checked.
        for (String pkg : new String[]{"com/belvinia/evnenia/databinding", "cn/jzvd/databinding"}) {
            for (String file : new File("src/main/java/" + pkg).list()) {
                // For example "ActivityMainBinding.java" becomes
                // com.belvinia.evnenia.databinding.ActivityMainBinding; a missing class throws
                // ClassNotFoundException, which fails the whole test.
                Class<?> binding = Class.forName(pkg.replace('/', '.') + "." + file.replace(".java", ""));
                Method inflate;
                try {
                    inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                } catch (NoSuchMethodException e) {
                    continue; // holds only getRoot(): nothing binds it
                }
                // Only bindings that have the three-argument inflate are counted.
                count++;
                try {
                    // The static method takes a null receiver. Reflection wraps whatever the
                    // binding throws in InvocationTargetException, so rootCause reports the
                    // binding's own error; other reflection errors propagate and fail the test.
                    inflate.invoke(null, LayoutInflater.from(context), new FrameLayout(context), true);
                } catch (InvocationTargetException e) {
                    failures.add(binding.getSimpleName() + ": " + rootCause(e));
                }
            }
        }
        assertTrue(count + " bindings, failing:\n" + String.join("\n", failures), failures.isEmpty());
    }

    private void inflate(int id) {
        try {
            // Inflates detached first. Only a failure whose message mentions "merge" gets the
            // attached retry; String.valueOf turns a null message into "null" so the contains
            // check cannot throw.
            LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
        } catch (RuntimeException e) {
            if (!String.valueOf(e.getMessage()).contains("merge")) {
                throw e;
            }
            LayoutInflater.from(context).inflate(id, new FrameLayout(context), true);
        }
    }

    private static String rootCause(Throwable t) {
        // Walks to the innermost cause; the self-reference check stops a chain whose cause points
        // back at itself.
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.toString();
    }
}
