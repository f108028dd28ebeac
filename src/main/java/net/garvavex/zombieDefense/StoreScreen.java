/*
 * Shows the store's purchase buttons together with the player's current cash and crystal totals.
 * The constructor inflates the store into the parent and, if inflation fails, retries once after
 * asking LowMemoryManager to free memory. init() must supply the player before invalidate(),
 * initCash() or any purchase click, since all of them read its totals. A purchase passes the
 * clicked view's id to MainActivity and then redraws the totals.
 */
package net.garvavex.zombieDefense;

import android.content.Context;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import net.garvavex.zombieDefense.businessLogic.Player;

public class StoreScreen implements View.OnClickListener, LowMemoryManager.LowMemoryReceiver {
    private final Context m_context;
    private final ViewGroup m_layout;
    private final TextView m_cashText;
    private final TextView m_crystalsText;
    private Player m_player;
    
    public StoreScreen(final Context context, final ViewGroup parent) {
        parent.setDrawingCacheEnabled(false);
        m_context = context;
        ViewGroup layout;
        try {
            // Inflating with a root attaches the layout and returns the root, so m_layout is the
            // parent passed in.
            layout = (ViewGroup) LayoutInflater.from(
                    context).inflate(R.layout.store, parent);
        } catch (InflateException e ) 
        {
            // Free memory and retry inflating once
            Log.w("ZombieDefense", "Got inflate exception for StoreScreen");
            // The retry is not guarded, so a second inflation failure propagates out of the
            // constructor.
            LowMemoryManager.onLowMemory();
            layout = (ViewGroup) LayoutInflater.from(
                    context).inflate(R.layout.store, parent);
        }
        m_layout = layout;
        m_layout.setDrawingCacheEnabled(false);
        
        m_layout.findViewById(R.id.buy_crystal_125).setOnClickListener(this);
        m_layout.findViewById(R.id.buy_crystal_400).setOnClickListener(this);
        m_layout.findViewById(R.id.buy_crystal_50).setOnClickListener(this);
        m_layout.findViewById(R.id.buy_money_10000).setOnClickListener(this);
        m_layout.findViewById(R.id.buy_money_25000).setOnClickListener(this);
        m_layout.findViewById(R.id.buy_money_75000).setOnClickListener(this);
        m_layout.findViewById(R.id.back_button).setOnClickListener(this);
        
        m_cashText = (TextView) m_layout.findViewById(R.id.cash);
        m_crystalsText = (TextView) m_layout.findViewById(R.id.crystals);
        
        LowMemoryManager.registerReceiver(toString(), this);
    }
    
    @Override
    protected void finalize() throws Throwable {
        LowMemoryManager.unregisterReceiver(toString());
        super.finalize();
    }
    
    @Override
    public void onLowMemory() {
        // The visibility checked here is the parent's, because m_layout is the parent.
        if (m_layout.getVisibility() == View.VISIBLE || 
                (m_layout.getAnimation() != null && !m_layout.getAnimation().hasEnded()))
                return;
        
        Log.d("ZombieDefense", "Cleaning store screen");
        release();
    }
    
    public void clean() {
        // nothing to do
    }
    
    /**
     * Removes every child of the parent passed to the constructor, not only the views of this
     * store.
     */
    public void release() {
        clean();
        m_layout.removeAllViews();
        m_layout.destroyDrawingCache();
    }

    public void invalidate() {
        initCash();
    }

    @Override
    public void onClick(final View view) {
        GameSound.playSound(m_context, "click2");
        switch (view.getId()) {
        case R.id.back_button:
            ((MainActivity) m_context).onBack();
            break;
        default:
            ((MainActivity) m_context).purchase(view.getId());
            initCash();
            break;
        }
    }

    /**
     * Reads m_player, so init() must have run first.
     */
    public void initCash() {
        m_cashText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatCash(m_player.getCash()));
        m_crystalsText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatNumber(m_player.getCrystals()));
    }

    public void init(Player player) {
        m_player = player;
        clean();
    }
}
