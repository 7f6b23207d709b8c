package com.bririrex.app.sdk.bz.usermgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.usermgr.model.task.TaskProgress;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Points and levels: at logon AccountService fetches the levels and the task rules (GradeService,
 * TaskService); a finished task earns the gold of its rule as many times a day as the rule allows.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceCloudTest {
    private static CloudServer server;
    private AccountService accounts;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = StorageServiceCloudTest.startCloud();
            StorageServiceCloudTest.admin("grade/rules-1", "[{\"code\":1,\"rule\":5,\"maxNumber\":2},{\"code\":2,\"rule\":20,\"maxNumber\":1}]");
            StorageServiceCloudTest.admin("grade/levels", "[{\"maxExp\":100},{\"maxExp\":300},{\"maxExp\":800}]");
        }
        accounts = AppLib.getInstance().userMgr;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Test
    public void aFinishedTaskEarnsItsGoldUpToItsDailyNumber() {
        StorageServiceCloudTest.logon(server, "13600000001");
        assertEquals(3, accounts.gradeMgr.getLevels().size());
        assertEquals(300.0, accounts.gradeMgr.getLevels().get(1).maxExp, 0);
        assertEquals(2, accounts.taskMgr.getTaskRules().size());

        TaskService tasks = accounts.taskMgr;
        assertEquals(0, tasks.completeTask(1));
        assertEquals(0, tasks.completeTask(1));
        assertEquals(-3, tasks.completeTask(1));
        assertEquals(0, tasks.completeTask(2));
        assertEquals(0, tasks.queryUserTaskInfo());
        assertEquals(30, tasks.getUserTask().gold);
        TaskProgress first = tasks.getUserTask().normalTasks.get(0);
        assertEquals(1, first.code);
        assertEquals(2, first.progress);
    }

    @Test
    public void aTaskNeedsAKnownRuleAndAnExpiredSessionIsRenewed() {
        StorageServiceCloudTest.logon(server, "13600000002");
        TaskService tasks = accounts.taskMgr;
        assertEquals(-3, tasks.completeTask(99));
        assertEquals(0, tasks.queryUserTaskInfo());
        assertEquals(0, tasks.getUserTask().gold);

        // a call on an expired session fails, and on its error the app logs on again (ServerUtils)
        accounts.cookie = "JSESSIONID=gone";
        assertEquals(-3, tasks.completeTask(1));
        assertNotEquals("JSESSIONID=gone", accounts.cookie);
        assertEquals(0, tasks.completeTask(1));
    }
}
