/*
 * Contract for wallet operations: fetching a sign for a WalletInfo, fetching a transfer id for an
 * account, user and btFlag, saving and binding a wallet for an account, and transferring funds
 * with a pay sign and an order receipt. All five methods declare ConnectException, HttpException
 * and HttpRequestStatusException, so each call can fail at the network or HTTP level.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface WalletService extends BaseProcessor {
    String getWalletSign(WalletInfo campusWalletInfo) throws ConnectException, HttpException, HttpRequestStatusException;

    String getTransferId(String account, String userId, String btFlag) throws ConnectException, HttpException, HttpRequestStatusException;

    void saveWallet(String account, WalletInfo campusWalletInfo) throws ConnectException, HttpException, HttpRequestStatusException;

    void bindWallet(String account, String userId) throws ConnectException, HttpException, HttpRequestStatusException;

    void transferFunds(String account, String paySign, String orderReceiptString, WalletInfo campusWalletInfo) throws ConnectException, HttpException, HttpRequestStatusException;
}
