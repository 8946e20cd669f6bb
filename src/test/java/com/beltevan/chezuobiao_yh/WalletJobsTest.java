/*
 * Walks the wallet screens against the server, which keeps each user's balance, chebi, cards,
 * deposits and wallet orders on records the tests read directly. Money only reaches an account
 * through credit, which writes the amount and a statement row on the server, since the app's own
 * top-ups stop at an unpaid order. Screens that start another screen for a result, such as the
 * withdraw screen adding a card, are driven by hand: the test takes the started intent, opens it
 * itself and feeds the result back. find reaches fields and buttons inside a dialog's view tree.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The wallet: balances and statements, top-ups, bank cards, withdrawals, car coins, coupons, the lottery, referral. */
public class WalletJobsTest extends Jobs {

    private static final String PHONE = "13800000001";

    /** The first view under root that matches (a dialog's field or button, a key of the pay pad). */
    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Money put on the user's account on the server, with its statement row (paid top-ups never happen here). */
    private static void credit(JSONObject user, String account, String amount, String title) {
        // Uses the kind recharge, so the statement screens list the credit with the given title.
        server.money(user, account, new BigDecimal(amount), "recharge", title);
    }

    /**
     * Credits 88.5 to the balance and 300 coins, which the wallet shows; the balance statement row
     * carries the title and +88.5.
     */
    @Test
    public void walletBalanceAndStatement() {
        JSONObject u = loggedIn(PHONE);
        // Top-ups are never paid here, so the money is put on the server directly.
        credit(u, "balance", "88.5", "余额充值");
        credit(u, "chebi", "300", "车币充值");
        MyWalletActivity wallet = open(MyWalletActivity.class);
        waitFor(() -> text(wallet, R.id.wallet_tv_money).equals("88.5"));
        waitFor(() -> text(wallet, R.id.wallet_tv_chebi).equals("300"));
        click(wallet, R.id.wallet_ll_balance);
        MyBalanceActivity balance = next(wallet, MyBalanceActivity.class);
        waitFor(() -> text(balance, R.id.my_balance_tv_balance).equals("88.5"));
        click(balance, R.id.srmx);
        SRmingxiActivity statement = next(balance, SRmingxiActivity.class);
        waitFor(() -> shown(statement).contains("余额充值\n"));
        assertTrue(shown(statement).contains("+88.5"));
    }

    /**
     * Both top-up screens leave an unpaid order and credit nothing. The cash order is 50 with
     * payment 1 and the coin order is 1000 with payment 3, both at status 0, with balance and
     * chebi still 0.
     */
    @Test
    public void topUpMakesAnUnpaidOrder() {
        JSONObject u = loggedIn(PHONE);
        MyBalanceActivity balance = open(MyBalanceActivity.class);
        click(balance, R.id.my_balance_ll_chongzhi);
        ChongZhiActivity cash = next(balance, ChongZhiActivity.class);
        type(cash, R.id.chongzhi_et_balance, "50");
        click(cash, R.id.chongzhi_btn_confirm);
        waitFor(() -> toast().equals("支付已取消"));

        CheBiActivity coins = open(CheBiActivity.class);
        click(coins, R.id.chebi_ll_chongzhi);
        CheBiChongZhiActivity buy = next(coins, CheBiChongZhiActivity.class);
        // Picks the 1000-coin amount; the checkbox chooses the payment that the coin order records
        // as 3.
        click(buy, R.id.chebi_tv_1000);
        buy.findViewById(R.id.chebi_cb_yizhifu).performClick();
        click(buy, R.id.chebi_btn_confirm);
        waitFor(() -> toast().equals("支付取消"));

        // Orders are kept in the order made: the cash top-up first, the coin one second.
        assertEquals(2, server.wallet.orders.size());
        JSONObject cashOrder = server.wallet.orders.get(0);
        JSONObject coinOrder = server.wallet.orders.get(1);
        assertEquals("50", cashOrder.getString("money"));
        assertEquals("1", cashOrder.getString("payment"));
        assertEquals("1000", coinOrder.getString("chebi"));
        assertEquals("3", coinOrder.getString("payment"));
        assertEquals("0", cashOrder.getString("status"));
        assertEquals("0", coinOrder.getString("status"));
        assertEquals("0", u.getString("balance"));
        assertEquals("0", u.getString("chebi"));
    }

    @Test
    public void bankCardsAddListDelete() {
        JSONObject u = loggedIn(PHONE);
        MyBalanceActivity balance = open(MyBalanceActivity.class);
        click(balance, R.id.my_balance_ll_bind);
        BindBankActivity cards = next(balance, BindBankActivity.class);
        // The empty-state panel shows while the user has no card.
        waitFor(() -> cards.findViewById(R.id.bind_bank_ll_no_data).getVisibility() == View.VISIBLE);

        click(cards, R.id.bind_bank_btn_confirm);
        AddBankActivity add = next(cards, AddBankActivity.class);
        type(add, R.id.add_bank_et_name, "张三");
        type(add, R.id.add_bank_et_kahao, "6225880112345678");
        click(add, R.id.add_bank_ll_type);
        ListView banks = popup().findViewById(R.id.yh_lv);
        // Picks position 4 of the bank popup; the type stored below is the bank at that position.
        banks.performItemClick(null, 4, 4);
        click(add, R.id.add_bank_ka);
        // The second option of the card-kind popup, stored as genre 2.
        popupClick(R.id.popupwindow_select2);
        click(add, R.id.add_bank_btn_commit);
        waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        JSONObject card = u.getJSONArray("_banks").getJSONObject(0);
        assertEquals("招商银行", card.getString("type"));
        assertEquals("2", card.getString("genre"));

        back(add, cards);
        // The list shows bank and card kind, with the number masked down to its last four digits,
        // 5678.
        waitFor(() -> shown(cards).contains("招商银行\n信用卡\n**** **** **** 5678"));
        tap(list(cards, R.id.bind_bank_lv), 0);
        ManageBankActivity manage = next(cards, ManageBankActivity.class);
        assertEquals("6225880112345678", text(manage, R.id.manage_bank_kahao));
        click(manage, R.id.manage_bank_iv_delete);
        // Deleting asks for confirmation in a popup before the card leaves _banks.
        popup().findViewById(R.id.popupwindow_tv_confirm).performClick();
        waitFor(manage::isFinishing);
        assertEquals("删除成功", toast());
        assertTrue(u.getJSONArray("_banks").isEmpty());
        back(manage, cards);
        waitFor(() -> cards.findViewById(R.id.bind_bank_ll_no_data).getVisibility() == View.VISIBLE);
    }

    /** Opens the withdraw screen with a card added through it (its "no card yet" popup leads to AddBankActivity). */
    private static TiXianActivity withdrawScreen(MyBalanceActivity balance) {
        click(balance, R.id.my_balance_ll_tixian);
        TiXianActivity tixian = next(balance, TiXianActivity.class);
        // With no card bound, the withdraw screen raises a popup whose confirm starts
        // AddBankActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        popup().findViewById(R.id.popupwindow_tv_confirm).performClick();
        // The started intent is opened here by hand so the card can be added through that screen.
        Intent toAdd = shadowOf(tixian).getNextStartedActivity();
        AddBankActivity add = open(AddBankActivity.class, toAdd);
        type(add, R.id.add_bank_et_name, "张三");
        type(add, R.id.add_bank_et_kahao, "6222020212348888");
        click(add, R.id.add_bank_btn_commit);
        waitFor(add::isFinishing);
        // Hands tixian the result with request code 23 and no data. With no bank picked, the
        // account line then names a bank and the last four digits, 8888.
        shadowOf(tixian).receiveResult(toAdd, 23, null);
        waitFor(() -> text(tixian, R.id.tixian_tv_zhanghao).equals("中国工商银行尾号8888"));
        return tixian;
    }

    /**
     * With 100 on the balance, the amount field's hint shows 100. Withdrawing 30 leaves 70 and
     * records the card number on the deposit, and the history lists the 30 as under review.
     */
    @Test
    public void withdrawToACardAndItsHistory() {
        JSONObject u = loggedIn(PHONE);
        setPayPassword("123456");
        credit(u, "balance", "100", "余额充值");
        MyBalanceActivity balance = open(MyBalanceActivity.class);
        TiXianActivity tixian = withdrawScreen(balance);
        waitFor(() -> "100".equals(((EditText) tixian.findViewById(R.id.tixian_et_balance)).getHint().toString()));
        type(tixian, R.id.tixian_et_balance, "30");
        click(tixian, R.id.tixian_btn_confirm);
        payPassword("123456");
        waitFor(tixian::isFinishing);
        assertEquals("提现成功，等待系统处理", toast());
        assertEquals("70", u.getString("balance"));
        assertEquals("6222020212348888", u.getJSONArray("_deposits").getJSONObject(0).getString("_bank"));

        click(balance, R.id.my_balance_ll_tixian);
        TiXianActivity again = next(balance, TiXianActivity.class);
        // The top-right icon opens the withdrawal history.
        click(again, R.id.right_imgx);
        TXmingxiActivity history = next(again, TXmingxiActivity.class);
        waitFor(() -> shown(history).contains("提现\n"));
        assertTrue(shown(history).contains("￥30\n审核中"));
    }

    /**
     * 20 on the balance against a request for 30. After the wrong password is refused and the
     * right one is given, the request fails for the balance: nothing is taken and the screen stays
     * open.
     */
    @Test
    public void withdrawRefusesAWrongPayPasswordAndMoreThanTheBalance() {
        JSONObject u = loggedIn(PHONE);
        setPayPassword("123456");
        credit(u, "balance", "20", "余额充值");
        TiXianActivity tixian = withdrawScreen(open(MyBalanceActivity.class));
        type(tixian, R.id.tixian_et_balance, "30");
        click(tixian, R.id.tixian_btn_confirm);
        wrongPayPasswordThen("654321", "123456");
        waitFor(() -> toast().equals("余额不足"));
        assertFalse(tixian.isFinishing());
        assertEquals("20", u.getString("balance"));
    }

    /**
     * 500 credited coins show on the coin screen, and the coin history lists them as +500.
     */
    @Test
    public void carCoinsAndTheirHistory() {
        JSONObject u = loggedIn(PHONE);
        // Car coins only come from paid top-ups, which never complete here: put them on the server directly.
        credit(u, "chebi", "500", "车币充值");
        MyWalletActivity wallet = open(MyWalletActivity.class);
        click(wallet, R.id.wallet_ll_chebi);
        CheBiActivity coins = next(wallet, CheBiActivity.class);
        waitFor(() -> text(coins, R.id.chebi_tv_balance).equals("500"));
        click(coins, R.id.chebimx);
        CBmingxiActivity history = next(coins, CBmingxiActivity.class);
        waitFor(() -> shown(history).contains("车币\n"));
        assertTrue(shown(history).contains("+500"));
    }

    @Test
    public void couponRedeemedByCodeAndShown() {
        JSONObject u = loggedIn(PHONE);
        open(MainActivity.class); // its home tab saves the location the coupon's shop address is navigated from
        // Waits until the home tab has stored a latitude before the coupon screens open.
        waitFor(() -> !prefs().GetResultString("lat", "").isEmpty());
        MyCard mine = open(MyCard.class);
        settle();
        click(mine, R.id.right_img);
        // The right icon raises a dialog with a code field; find picks its first EditText.
        View dialog = dialog();
        ((EditText) find(dialog, v -> v instanceof EditText)).setText("xc30");
        assertTrue(clickText(dialog, "确定"));
        waitFor(() -> toast().equals("兑换成功，请到我的卡券中查看"));
        // The redeemed coupon is the user's first card; its sn must match the detail screen.
        JSONObject card = u.getJSONArray("_cards").getJSONObject(0);

        // txtScience switches to the tab where the new coupon is listed.
        click(mine, R.id.txtScience);
        waitFor(() -> shown(mine).contains("免费洗车券"));
        tap(list(mine, R.id.stop_listview), 0);
        CardDeailActivity detail = next(mine, CardDeailActivity.class);
        waitFor(() -> text(detail, R.id.textsn).equals(card.getString("sn")));
        assertEquals("杭州市西湖区文三路1号", text(detail, R.id.puadress));
        assertEquals("30", text(detail, R.id.prize2));
    }

    /**
     * Starts with 100 coins; a draw costs 10, and a coin prize is added back. Winning 20 gives 90
     * + 20 = 110; any other prize leaves 90.
     */
    @Test
    public void lotteryDraw() {
        JSONObject u = loggedIn(PHONE);
        u.put("chebi", "100"); // car coins put on the user directly: top-ups never complete here
        open(MainActivity.class);
        // Waits for the home tab to store the prize data in the jiang preferences before the draw
        // screen opens.
        waitFor(() -> new SharedPreferenceHelper(RuntimeEnvironment.getApplication(), "jiang").getString("jiang") != null);
        ChoujiangActivity draw = open(ChoujiangActivity.class);
        waitFor(() -> text(draw, R.id.sheyu).equals("剩余100币"));
        List<String> prizes = new ArrayList<>();
        // Builds every text the draw toast can show: numeric prizes as coins with the coin suffix,
        // others as they stand.
        for (Object p : server.data.getJSONObject("wallet_lottery").getJSONArray("prizes")) {
            String prize = ((JSONObject) p).getString("prize");
            prizes.add(prize.matches("\\d+") ? prize + "车币" : prize);
        }
        click(draw, R.id.cj_btn);
        waitFor(() -> prizes.contains(toast()));
        // A coin prize is parsed back from the toast; a toast without the suffix counts as 0
        // coins.
        String won = toast().endsWith("车币") ? toast().replace("车币", "") : "0";
        String left = String.valueOf(90 + Integer.parseInt(won));
        assertEquals(left, u.getString("chebi"));
        waitFor(() -> text(draw, R.id.sheyu).equals("剩余" + left + "币"));
    }

    @Test
    public void referralCodeShared() {
        // The code shown must be the user's _referral. The share button starts a chooser whose
        // wrapped send intent has text ending in the share address and that code.
        JSONObject u = loggedIn(PHONE);
        Tuijianfanli referral = open(Tuijianfanli.class);
        waitFor(() -> !text(referral, R.id.yanqm).isEmpty());
        assertEquals(u.getString("_referral"), text(referral, R.id.yanqm));
        click(referral, R.id.share_wx);
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://api.carapp.example/Home/Download/share/code/" + u.getString("_referral")));
    }
}
