package studio.galrenia.timertodo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import studio.galrenia.timertodo.adapter.AppPickAdapter;
import studio.galrenia.timertodo.entites.GsonHelper;
import studio.galrenia.timertodo.entites.PInfo;

/**
 * Lists the installed apps that have a launcher entry, with a search field. Choosing one finishes
 * with RESULT_OK and the app as PInfo JSON in the "result" extra.
 */
public class PickAppActivity extends AppCompatActivity {

    /**
     * Told which app the user chose.
     */
    public interface AppPickListener {
        void onAppSelected(PInfo info);
    }

    private AppPickAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.validate_run_app);

        adapter = new AppPickAdapter(loadLaunchableApps(), this);
        adapter.setListener(new AppPickListener() {
            @Override
            public void onAppSelected(PInfo info) {
                Intent result = new Intent();
                result.putExtra("result", GsonHelper.getInstance().toJson(info));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        RecyclerView appList = (RecyclerView) findViewById(R.id.rvApps);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(adapter);

        EditText searchEdit = (EditText) findViewById(R.id.etSearch);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
    }

    /**
     * One entry per package that has a launcher activity, sorted by label.
     */
    private List<PInfo> loadLaunchableApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(launcher, 0);
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));

        List<PInfo> apps = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            if (!packages.add(packageName)) {
                continue;
            }
            PInfo app = new PInfo();
            app.setAppname(info.loadLabel(pm).toString());
            app.setPname(packageName);
            app.setIcon(info.loadIcon(pm));
            apps.add(app);
        }
        return apps;
    }

    /**
     * The up arrow leaves without a choice.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
