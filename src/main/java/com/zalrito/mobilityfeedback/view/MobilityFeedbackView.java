/*
 * Shows the feedback app in an embedded SWT browser pointed at the local Jetty server.
 * createPartControl sets the feature list, builds the browser and loads a loading page. It then
 * attaches listeners, creates the state machine in its initial states, marks V2 hardware as
 * configured and starts loading data. When data is ready, afterDataReady0 moves the state to
 * waiting for hardware and switches the browser to the main page. jettyPort is assigned in
 * createPartControl, which must run before resetInitialView can build a valid URL.
 */
package com.zalrito.mobilityfeedback.view;

import com.zalrito.common.util.client.FeatureList;
import com.zalrito.mobilitylab.views.AppBaseView;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * View that displays the mobility feedback app inside a browser.
 */
public class MobilityFeedbackView extends AppBaseView {

    public MobilityFeedbackView() {
        super();
    }

    @Override
    public void createPartControl(Composite parent) {
        // set up the features and the parent layout
        this.parent = parent;
        List<String> features = new ArrayList<String>();
        features.add("MOBILITY_LAB_V2_RESEARCH");
        features.add("MOBILITY_FEEDBACK");
        FeatureList.getInstance().setFeatures(features);
        parent.setLayout(new FillLayout());
        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // create the browser
        String os = System.getProperty("os.name");
        // The exact os.name values "Linux" and "Mac OS X" get a WebKit browser; any other platform
        // gets SWT's default browser type.
        if (os.equals("Linux")) {
            browser = new Browser(parent, SWT.WEBKIT);
        } else if (os.equals("Mac OS X")) {
            browser = new Browser(parent, SWT.WEBKIT);
        } else {
            browser = new Browser(parent, SWT.NONE);
        }

        // JavaScript must be on before any page loads, since the served pages are scripted.
        browser.setJavascriptEnabled(true);
        // figure out which port has been selected, and which URL we will
        // be contacting to get
        // the page
        jettyPort = Activator.getJettyPort();
        String url = new StringBuilder().append("http://localhost:")
                .append(jettyPort).append("/mobility_clinic/html/loading.html")
                .toString();
        browser.setUrl(url);
        LoggingUtil.logInfo(new StringBuilder()
                .append("Mobility Biofeedback app being served at URL: ")
                .append(url).toString());
        LoggingUtil
                .logInfo(new StringBuilder().append("Browser: ")
                        .append(browser.getBrowserType()).toString());
        LoggingUtil.logInfo(new StringBuilder()
                .append("JavaScript enabled: ")
                .append(browser.getJavascriptEnabled()).toString());
        // add the browser listeners
        initializeListeners(Display.getCurrent(), browser);
        // create the state machine
        this.stateMachine = new MobilityFeedbackStateMachine(this);
        // The view starts waiting for initialization with the UI ready to start; afterDataReady0
        // later moves it on to waiting for hardware.
        stateMachine.updateViewState(AppBaseView.AppViewState.TEST_WAITING_FOR_INIT);
        stateMachine.updateUIState(AppBaseView.AppUIState.READY_TO_START);
        
        // check to see if we're configured
        if (ApplicationPropertyManager.getInstance().getPropertyValue("configured_hardware_type").equals("V2")) {
            setConfigured(true);
        }
        // load data
        initData();        
    }

    @Override
    protected void afterDataReady0() {
        // Base data-ready handling runs first, then the state changes, and only then does the
        // browser leave the loading page.
        super.afterDataReady0();
        stateMachine.updateViewState(AppBaseView.AppViewState.TEST_WAITING_FOR_HW);
        resetInitialView();        
    }
    @Override
    public void configure() {
    }

    public void resetInitialView() {
        String url = new StringBuilder().append("http://localhost:")
                .append(jettyPort).append("/mobility_feedback/html/main.html")
                .toString();
        // Reloads the main page from the same local server, replacing whatever page the browser
        // currently shows.
        browser.setUrl(url);
    }
}
