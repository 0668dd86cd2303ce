/*
 * Stages given to LinkDetailView.updateState; LinkDetailPresenter sends START, SUCCESS and FAIL.
 */
package com.belvinia.evnenia.mvp.presenter

enum class UpdataState {
    START, COMPLETE, SUCCESS, FAIL
}
