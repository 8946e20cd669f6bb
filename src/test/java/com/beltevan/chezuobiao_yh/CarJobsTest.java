/*
 * Drives the car screens against the backend the tests post to, then checks what the app did by
 * reading the account's cars back through the two helpers at the top. All three tests log in the
 * same phone number first. myCars follows one car through add, edit, make-default and delete
 * across three screens, and car reads only the first entry, so that car has to be the account's
 * only one. The other two tests bind a move-car phone to an unbound car slot and run the violation
 * query filled from a saved car.
 */
package com.beltevan.chezuobiao_yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.beltevan.chezuobiao_yh.xinban.JiaPhoneActivity;
import com.beltevan.chezuobiao_yh.xinban.PhoneaddActivity;

import org.junit.Test;

/** My cars, the move-car phone and the traffic-violation query. */
public class CarJobsTest extends Jobs {

    /** The user's cars as the server holds them now. */
    private static Object cars(JSONObject user) {
        // Returns the data member as it comes, without reading it as an array, for the comparison
        // at the end of myCars.
        return post("Car/myCar", "token", user.getString("token")).get("data");
    }

    /**
     * Reads the first car of the data array, so it fails on an account with no cars; call it only
     * once a car has been added.
     */
    private static JSONObject car(JSONObject user) {
        return post("Car/myCar", "token", user.getString("token")).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void myCars() {
        JSONObject user = loggedIn("13800000001");
        // the car list of the "me" tab: add a car with its two photos
        MyCarActivity list = open(MyCarActivity.class);
        // The list starts empty, and the screen reports that with a toast rather than rows.
        waitFor(() -> toast().equals("没有数据"));
        click(list, R.id.my_car_btn_add);
        AddMyCarActivity add = next(list, AddMyCarActivity.class);
        // The fields are typed in lower case, and the asserts below show they are stored
        // upper-cased: 浙a12345 comes back as 浙A12345.
        type(add, R.id.add_car_et_chepaihao, "浙a12345");
        type(add, R.id.add_car_et_chejiahao, "lsvam4187c2184521");
        // The value typed here comes back under engine, upper-cased to C21845.
        type(add, R.id.add_car_et_licheng, "c21845");
        type(add, R.id.add_car_et_time, "2019-05");
        // Each photo goes through the same popup choice and a taken picture, and the pair fills
        // car_img and steer_img, both of which must name files the server received.
        click(add, R.id.add_car_ll_photo);
        popupClick(R.id.popupwindow_select_photo_tv_photo);
        takePhoto(add);
        click(add, R.id.add_car_ll_xingshiphoto);
        popupClick(R.id.popupwindow_select_photo_tv_photo);
        takePhoto(add);
        // The checks below wait for the add screen to finish, so they run after the submit has
        // been handled.
        click(add, R.id.clsure);
        waitFor(add::isFinishing);
        assertEquals("提交成功", toast());
        JSONObject car = car(user);
        assertEquals("浙A12345", car.getString("license"));
        assertEquals("C21845", car.getString("engine"));
        assertEquals("2019-05", car.getString("car_time"));
        assertTrue(server.files.containsKey(car.getString("car_img")));
        assertTrue(server.files.containsKey(car.getString("steer_img")));
        // The new plate has to show in the list after returning to it.
        back(add, list);
        waitFor(() -> shown(list).contains("浙A12345"));

        // the list of the home tab: edit the plate, then make the car the default one
        MyCars cars = open(MyCars.class);
        waitFor(() -> shown(cars).contains("浙A12345"));
        AbsListView rows = list(cars, R.id.collect_listview);
        // In this list the first car sits at position 1, while in MyCarActivity's list below it
        // sits at 0.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        BjCaiActivity edit = next(cars, BjCaiActivity.class);
        waitFor(() -> text(edit, R.id.add_car_et_chepaihao).equals("浙A12345"));
        type(edit, R.id.add_car_et_chepaihao, "浙A54321");
        click(edit, R.id.clsure);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        car = car(user);
        assertEquals("浙A54321", car.getString("license"));
        // car_time still reads 2019-05, so editing the plate alone keeps the other fields.
        assertEquals("2019-05", car.getString("car_time"));
        back(edit, cars);
        waitFor(() -> shown(cars).contains("浙A54321"));
        // The row's own select control, not a tap on the row, makes the car the default, and the
        // server then marks it with selected set to "1".
        click(rows.getChildAt(1), R.id.item_my_car_tv_select);
        waitFor(() -> "1".equals(car(user).getString("selected")));

        // the car's page from the first list: delete it
        ListView mine = list.findViewById(R.id.my_car_lv);
        // The detail screen is opened from the list made before the edit, yet it must load the
        // edited plate.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        MyCarDeailActivity detail = next(list, MyCarDeailActivity.class);
        waitFor(() -> text(detail, R.id.add_car_et_chepaihao).equals("浙A54321"));
        click(detail, R.id.delete);
        popupClick(R.id.popupwindow_tv_confirm);
        waitFor(detail::isFinishing);
        assertEquals("删除成功", toast());
        // After the only car is deleted, the server's data must compare equal to "[]".
        assertEquals("[]", cars(user));
    }

    @Test
    public void moveCarPhone() {
        JSONObject user = loggedIn("13800000001");
        PhoneaddActivity menu = open(PhoneaddActivity.class);
        click(menu, R.id.txt1);
        JiaPhoneActivity phones = next(menu, JiaPhoneActivity.class);
        waitFor(() -> shown(phones).contains("未绑定车辆一"));
        AbsListView rows = list(phones, R.id.pho_listview);
        // Row 1 is a car slot still unbound, and binding it changes its label, which the wait
        // below looks for.
        View row = rows.getChildAt(1);
        click(row, R.id.lsprefixs);
        // Confirming the prefix dialog sets the first character of the stored plate, 京 in the
        // result checked below.
        assertTrue(clickText(dialog(), "确定"));
        type(row, R.id.editText1, "A88888");
        type(row, R.id.editText2, "13900000009");
        click(row, R.id.getma);
        // The code is read from what the server issued for this number, so it can only be typed
        // after the request has been sent.
        waitFor(() -> server.accounts.codes.containsKey("13900000009"));
        type(row, R.id.editText3, server.accounts.codes.get("13900000009"));
        click(row, R.id.txt2);
        waitFor(() -> shown(phones).contains("已绑定车辆一"));
        assertEquals("添加成功", toast());
        JSONObject car = car(user);
        assertEquals("京A88888", car.getString("license"));
        assertEquals("13900000009", car.getString("move_phone"));
    }

    @Test
    public void trafficViolationQuery() {
        JSONObject user = loggedIn("13800000001");
        // The car is added straight through the API, so the picker opened from the query has
        // exactly one row to wait for.
        post("Car/add", "token", user.getString("token"), "license", "浙A12345", "carriage", "LSVAM4187C2184521",
                "engine", "C21845");
        Illegalquery query = open(Illegalquery.class);
        // the form filled from one of my cars
        click(query, R.id.car_btn_confirm);
        MyCarActivity cars = next(query, MyCarActivity.class);
        ListView rows = cars.findViewById(R.id.my_car_lv);
        waitFor(() -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        back(cars, query);
        // Picking the car splits its plate into the prefix, 浙, and the rest, A12345.
        assertEquals("浙", text(query, R.id.lsprefix));
        assertEquals("A12345", text(query, R.id.edict));
        click(query, R.id.chaxun_btn_confirm);
        Chaxunliebiao result = next(query, Chaxunliebiao.class);
        // The result page sums the server's records for the plate: two violations, 350 in fines
        // and 3 points.
        waitFor(() -> shown(result).contains("违章次数：2"));
        String page = shown(result);
        assertTrue(page, page.contains("浙A12345") && page.contains("累计罚款：350") && page.contains("累计扣分：3")
                && page.contains("机动车违反规定停放"));
    }
}
