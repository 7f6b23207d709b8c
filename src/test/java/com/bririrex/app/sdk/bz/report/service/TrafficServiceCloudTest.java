/*
 * Drives TrafficService, taken from the AppLib singleton, against a local cloud server on port
 * 18080. Each test fills the server through PUTs to its admin paths. Tests either read back what
 * was put there (city report rules, provinces and cities, cars, violations) or need a logged-on
 * session. logon registers the given phone number and logs it on, which sets the session that
 * later calls send. The server and SdkStart run once per class, and the server stops after the
 * last test.
 */
package com.bririrex.app.sdk.bz.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.report.model.ReportCity;
import com.bririrex.app.sdk.bz.report.model.ReportProvince;
import com.bririrex.app.sdk.bz.report.model.TrafficRule;
import com.bririrex.app.sdk.bz.report.model.ViolationInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * TrafficService against the cloud stand-in on 127.0.0.1:18080 (see AccountServiceCloudTest): the
 * report rules of a city, the cities whose violations can be queried, a user's cars and their
 * violations, fed to the stand-in through its /admin records.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficServiceCloudTest {
    private static CloudServer server;
    private TrafficService traffic;

    @Before
    public void setUp() throws Exception {
        // Runs only once, because the server and the SDK setup survive between tests; after that,
        // setUp only fetches the service again.
        if (server == null) {
            server = new CloudServer();
            server.start(18080);
            SdkStart.once();
        }
        traffic = AppLib.getInstance().reportMgr;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * try-with-resources closes the request body before the response code is read, and any status
     * other than 200 fails the test.
     */
    private static void admin(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/admin/" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Every rule carries a reward of 10, up to 3 times; wzDes is the code followed by "
     * described", for example "1301 described".
     */
    private static String rule(int city, String code) {
        return "{\"type\":1,\"cityCode\":" + city + ",\"wzCode\":\"" + code + "\",\"wzDes\":\"" + code
                + " described\",\"rewardValue\":10,\"rewardNum\":3}";
    }

    /**
     * Every violation has a fine of 200 and 3 points; thirdId is the id after a "t", for example
     * "t12".
     */
    private static String violation(int id, String decision) {
        return "{\"id\":" + id + ",\"thirdId\":\"t" + id + "\",\"decisionNumber\":\"" + decision
                + "\",\"violationTime\":\"2024-01-0" + id + " 10:00:00\",\"fine\":200,\"violationPoints\":3}";
    }

    /**
     * Requests a code, registers using the code the server issued for that phone, then logs on
     * with the same password. Each of the three steps must return 0.
     */
    private void logon(String phone) {
        AccountService accounts = AppLib.getInstance().userMgr;
        assertEquals(0, accounts.requestVertifyCode(phone));
        User user = new User();
        user.loginName = user.phoneNo = phone;
        user.plainPassword = "secret";
        user.vcode = server.verifyCode(phone);
        assertEquals(0, accounts.registerUser(user));
        User logon = new User();
        logon.loginName = phone;
        logon.plainPassword = "secret";
        assertEquals(0, accounts.logonServer(logon));
    }

    @Test
    public void downloadsTheCityReportRulesFallingBackToTheDefaultCity() throws Exception {
        // City 101 gets two rules; city 340 gets the single rule that a city without rules of its
        // own receives below.
        admin("trafficrule/101", "[" + rule(101, "1301") + "," + rule(101, "1625") + "]");
        admin("trafficrule/340", "[" + rule(340, "1001") + "]");

        // compressed, as the report screen asks
        assertEquals(0, traffic.queryTraEventRules(true, 101));
        List<TrafficRule> rules = traffic.getAllRullsByCity(101);
        assertEquals(2, rules.size());
        // The rules keep the order in which the server sent them.
        assertEquals("1625", rules.get(1).wzCode);
        assertEquals(3, rules.get(1).rewardNum);

        // a city without rules of its own gets the default city's
        assertEquals(0, traffic.queryTraEventRules(false, 202));
        assertEquals("1001", traffic.getAllRullsByCity(202).get(0).wzCode);
    }

    @Test
    public void aCarIsAddedForTheChosenCitiesListedAndItsOpenViolationsShown() throws Exception {
        admin("trafficprovince/44", "{\"id\":44,\"province\":\"Guangdong\",\"prepro\":\"GD\"}");
        // Of the two cities, only 4403 belongs to province 44, so Guangdong lists a single city.
        admin("trafficcity/4403", "{\"id\":4403,\"cityname\":\"Shenzhen\",\"provinceid\":44,\"enginenumlen\":6}");
        admin("trafficcity/3301", "{\"id\":3301,\"cityname\":\"Hangzhou\",\"provinceid\":33}");
        // Violation 11 is marked with handleStatus 5, while 12 and 13 carry no status.
        admin("violation/B54321", "[" + violation(11, "D11").replace("}", ",\"handleStatus\":5}") + ","
                + violation(12, "D12") + "," + violation(13, "D13") + "]");
        logon("13800000022");
        ReportProvince guangdong = traffic.querySupportProvinces().get(0);
        assertEquals("Guangdong", guangdong.province);
        List<ReportCity> cities = traffic.querySupportCitysInProvince(guangdong);
        assertEquals(1, cities.size());
        assertEquals(6, cities.get(0).enginenumlen);

        CarInfo noPlate = new CarInfo();
        noPlate.plate = "";
        // An empty plate is refused with the plate error code.
        assertEquals(ViolationInfo.ERROR_CODE_PLATE_INVAIL, traffic.updateUserCar(noPlate));
        CarInfo car = new CarInfo();
        car.plate = "B54321";
        car.engineNum = "123456";
        car.violationCitys = CarInfo.getViolationCityString(cities);
        assertEquals(0, traffic.updateUserCar(car));
        // Saving the car fills in the id the server assigned to it.
        assertTrue(car.id > 0);

        // Emptying the cached list makes queryUserCards read the cars back from the server.
        traffic.getAllCars().clear();
        List<CarInfo> cars = traffic.queryUserCards();
        assertEquals(1, cars.size());
        assertEquals("B54321", cars.get(0).plate);
        assertEquals(car.violationCitys, cars.get(0).violationCitys);
        // the violations not handled yet
        List<ViolationInfo> open = traffic.queryUnHandleViolationOfCar(cars.get(0));
        assertEquals(2, open.size());
        assertEquals("D12", open.get(0).decisionNumber);
    }

    @Test
    public void queriesCarViolationsPageByPageOnlyWhenLoggedOn() throws Exception {
        admin("violation/B12345", "[" + violation(1, "D1") + "," + violation(2, "D2") + "," + violation(3, "D3") + "]");
        CarInfo car = new CarInfo();
        car.plate = "B12345";

        // The server does not know this session id, so the query returns null and leaves the car's
        // list unset.
        AppLib.getInstance().userMgr.cookie = "JSESSIONID=none";
        assertNull(traffic.queryHandleViolationOfCar(car, 1, 2));
        assertNull(car.violationInfoList);

        logon("13800000021");
        // Page 1 with a size of 2 holds D1 and D2; page 2 holds only D3.
        assertEquals(2, traffic.queryHandleViolationOfCar(car, 1, 2).size());
        List<ViolationInfo> last = traffic.queryHandleViolationOfCar(car, 2, 2);
        assertEquals(1, last.size());
        assertEquals("D3", last.get(0).decisionNumber);
        // asking a page again adds nothing the car already holds
        traffic.queryHandleViolationOfCar(car, 1, 2);
        assertEquals(3, car.violationInfoList.size());
        assertEquals(200, car.violationInfoList.get(2).fine);
    }
}
