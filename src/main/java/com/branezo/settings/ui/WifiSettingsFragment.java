/*
 * Lists scanned Wi-Fi networks and connects to the one tapped. onViewCreated wires a RecyclerView
 * to WifiListAdapter, feeds it each list the WifiViewModel publishes, and starts a scan. A tap
 * goes to askPassword, which connects at once for an open network or first collects a password.
 * connect shows a progress dialog around the call that starts the connection.
 */
package com.branezo.settings.ui;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.settings.R;
import com.branezo.settings.adapter.WifiListAdapter;
import com.branezo.settings.util.ConnectWifiDialog;
import com.branezo.settings.util.Utils;

import java.util.ArrayList;

/**
 * The networks a Wi-Fi scan found; tapping one connects to it, asking for the password of a
 * secured network first. An empty password for a secured network is refused.
 */
public class WifiSettingsFragment extends Fragment {

    /**
     * Created anew on each view creation; the click listener reads items from it by position.
     */
    private WifiListAdapter adapter;

    public WifiSettingsFragment() {
        super(R.layout.fragment_wifi_settings);
    }

    public static WifiSettingsFragment newInstance() {
        return new WifiSettingsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.rvWifi);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WifiListAdapter(new ArrayList<>());
        // The item is looked up by position at tap time, so it comes from the list the observer
        // set last.
        adapter.setOnItemClickListener((a, item, position) -> askPassword(adapter.getItem(position)));
        list.setAdapter(adapter);
        // The ViewModel is scoped to this fragment, so it survives a view recreation within the
        // same fragment instance.
        WifiViewModel viewModel = new ViewModelProvider(this).get(WifiViewModel.class);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so the
        // adapter is not updated for a view that is gone.
        viewModel.getResource().observe(getViewLifecycleOwner(), networks -> adapter.setList(networks));
        // Scan results arrive through the observer above, not as a return value.
        viewModel.scanWifiList();
    }

    private void askPassword(ScanResult network) {
        // An open network is connected with an empty password, and no dialog is shown.
        if (Utils.getWifiSecurityMode(network.capabilities) == Utils.WifiCipherType.WIFI_CIPHER_NOPASS) {
            connect(network, "");
            return;
        }
        EditText password = new EditText(requireContext());
        // Combining the text class with the password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.settings_wifi_password_hint, network.SSID))
                .setView(password)
                .setNegativeButton(R.string.dpc_cancel, null)
                .setPositiveButton(R.string.settings_wifi_connect, null)
                .show();
        // Set after show() so that a refused password keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = password.getText().toString();
            // Only empty text is refused; a password made only of spaces passes.
            if (text.isEmpty()) {
                Toast.makeText(requireContext(), R.string.settings_wifi_password_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The password dialog is dismissed before connecting so the progress dialog that
            // connect shows does not stack on top of it.
            dialog.dismiss();
            connect(network, text);
        });
    }

    private void connect(ScanResult network, String password) {
        ConnectWifiDialog connecting = ConnectWifiDialog.show(requireContext());
        // The connection call runs on the calling thread between showing and dismissing the
        // progress dialog; a false result shows the failure toast with the SSID.
        boolean started = Utils.connectWifi(requireContext(), Utils.createWifiConfiguration(network, network.SSID, password));
        connecting.dismiss();
        if (!started) {
            Toast.makeText(requireContext(), getString(R.string.settings_wifi_connect_failed, network.SSID), Toast.LENGTH_SHORT).show();
        }
    }
}
