package br.com.lanbevio.mypush;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Classe generica para implementar o listener de swipe_layout.
 * Este trata o onRefresh, postando a propria instancia (Runnable)
 * em um Handler da thread atual.
 */
public abstract class ListRefreshFragment implements SwipeRefreshLayout.OnRefreshListener, Runnable {

    private SwipeRefreshLayout swipeLayout;

    public ListRefreshFragment(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void onRefresh() {
        new Handler().post(this);
    }

    /**
     * Sobreescreve para ficar de acordo com a API de Runnable
     */
    @Override
    public void run() {
        refresh();
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    /**
     * Parar visualmente o refresh
     */
    public void stopRefresh() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Metodo para ser acionado ao fim do refresh
     */
    public abstract void refreshEnded();

    /**
     * Metodo executado quando o Runnable postado roda
     */
    public abstract void refresh();

    /**
     * Interface para a atualizacao do layout principal da tela.
     */
    public interface IListRefresh {
        /**
         * Atualiza a ListView, depois de um refresh
         */
        void updateListView();
    }

}
