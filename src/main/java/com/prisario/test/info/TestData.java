/*
 * Each getter returns what its setter last stored, or null before the first set. The other
 * configuration has no setter, so callers change it in place through its getter.
 */
package com.prisario.test.info;

/**
 * The ad test configurations gathered while logging is on: one of each kind, made when first
 * needed; the "other" configuration always exists.
 */
public class TestData {

    /**
     * Null until a caller stores one; readers must check for null, as with the other nullable
     * fields.
     */
    private TestAdvConfigure testAdvConfigure;
    private TestAppWallConfigure testAppWallConfigure;
    private TestEnterAdConfigure testEnterAdConfigure;
    private TestExitAdConfigure testExitAdConfigure;
    private TestFeatureAdConfigure testFeatureAdConfigure;
    /**
     * Built with the holder and final, so getTestOtherConfigure cannot return null.
     */
    private final TestOtherConfigure testOtherConfigure = new TestOtherConfigure();

    public TestAdvConfigure getTestAdvConfigure() {
        return testAdvConfigure;
    }

    public void setTestAdvConfigure(TestAdvConfigure testAdvConfigure) {
        this.testAdvConfigure = testAdvConfigure;
    }

    public TestAppWallConfigure getTestAppWallConfigure() {
        return testAppWallConfigure;
    }

    public void setTestAppWallConfigure(TestAppWallConfigure testAppWallConfigure) {
        this.testAppWallConfigure = testAppWallConfigure;
    }

    public TestEnterAdConfigure getTestEnterAdConfigure() {
        return testEnterAdConfigure;
    }

    public void setTestEnterAdConfigure(TestEnterAdConfigure testEnterAdConfigure) {
        this.testEnterAdConfigure = testEnterAdConfigure;
    }

    public TestExitAdConfigure getTestExitAdConfigure() {
        return testExitAdConfigure;
    }

    public void setTestExitAdConfigure(TestExitAdConfigure testExitAdConfigure) {
        this.testExitAdConfigure = testExitAdConfigure;
    }

    public TestFeatureAdConfigure getTestFeatureAdConfigure() {
        return testFeatureAdConfigure;
    }

    public void setTestFeatureAdConfigure(TestFeatureAdConfigure testFeatureAdConfigure) {
        this.testFeatureAdConfigure = testFeatureAdConfigure;
    }

    public TestOtherConfigure getTestOtherConfigure() {
        return testOtherConfigure;
    }
}
