package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of get_wallet_history; no screen reads its fields.
 */
public class WalletHistoryResponse {
}
