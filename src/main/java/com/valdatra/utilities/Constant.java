/*
 * Holds the settings that the rest of the program reads as static fields: the web-service
 * addresses, the API version suffix, a few key strings, and two long legal texts. Every address is
 * put together once, when the class is first initialized, from JVM system properties that fall
 * back to built-in defaults. Each endpoint field adds a path name, and most of them also the
 * version suffix, to one of two roots: the admin host or the accounts host, each followed by
 * "webservices/". The properties must therefore be set, for example with -D on the command line,
 * before any code first touches this class.
 */
package com.valdatra.utilities;

/**
 * Has no explicit constructor, and every member is a public static field that is not final. Any
 * code can reassign a field at run time, but fields derived from it keep the value computed at
 * class initialization. Changing http_protocol later, for instance, leaves baseUrl and every
 * endpoint built from it unchanged.
 */
public class Constant {

	/**
	 * Must stay declared before the URL fields below. Static initializers run in textual order,
	 * and referring to it by simple name before this line is an illegal forward reference. The
	 * scheme includes its "://", so the host values are appended directly after it.
	 */
	public static String http_protocol = System.getProperty("valdatra.http_protocol", "https://");
	public static String baseUrl = http_protocol+System.getProperty("valdatra.admin_host", "admin.formdesk.example/")+"webservices/";
	/**
	 * Same scheme and admin host as baseUrl, but without the "webservices/" segment. It reads the
	 * property itself rather than trimming baseUrl.
	 */
	public static String baseUrlWithoutWebservice = http_protocol+System.getProperty("valdatra.admin_host", "admin.formdesk.example/");
	/**
	 * Root of the accounts host without "webservices/". The same trailing-slash rule as baseUrl
	 * applies to the property value.
	 */
	public static String baseUrlAccount = http_protocol+System.getProperty("valdatra.accounts_host", "accounts.formdesk.example/");
	/**
	 * Reads the accounts-host property again instead of reusing baseUrlAccount, so it equals that
	 * value followed by "webservices/". Login, password reset, registration and social login are
	 * built on it.
	 */
	public static String baseUrlAccount_webservice = http_protocol+System.getProperty("valdatra.accounts_host", "accounts.formdesk.example/")+"webservices/";
	/**
	 * Appended after the endpoint name, and it carries its own leading slash, so a path such as
	 * "surveyor_login" becomes "surveyor_login/v2" at the end of the URL. Fields that leave it out
	 * produce an address with no version segment.
	 */
	public static String api_version = "/v2";
	/**
	 * The web service's API account, "user:password", that every call sends as Basic
	 * authorization. It is a setting of the build, like the hosts above; the default is a placeholder.
	 */
	public static String api_credentials = System.getProperty("valdatra.api_credentials", "API_USER:API_PASSWORD");

	/**
	 * Built on the accounts root and, unlike the other account endpoints, given no version suffix.
	 * Its URL therefore ends in "webservices/login".
	 */
	public static String loginUrl = baseUrlAccount_webservice + "login";
	/**
	 * Shows the pattern most fields below follow: baseUrl + path name + api_version, giving
	 * scheme, admin host, "webservices/", "surveyor_login", then "/v2".
	 */
	public static String surveyor_login = baseUrl+"surveyor_login"+api_version;
	public static String update_fcm = baseUrl+"update_fcm"+api_version;
	public static String add_update_user_fcm = baseUrl+"add_update_user_fcm"+api_version;
	public static String update_notification_details = baseUrl+"update_notification_details"+api_version;
	public static String get_notification_details = baseUrl+"get_notification_details"+api_version;
	public static String updateuser = baseUrl+"updateuser"+api_version;
	public static String update_surveyor = baseUrl+"update_surveyor"+api_version;
	public static String contactform = baseUrl+"contactform"+api_version;
	/**
	 * The path segment is just "user"; with the version added, the address ends
	 * "webservices/user/v2".
	 */
	public static String user = baseUrl+"user"+api_version;

	/**
	 * A bare directory name rather than an address: it is not built from any base URL and carries
	 * no slashes.
	 */
	public static String fynzo_survey_dir = "fynzo_survey";

	/**
	 * Its path "surveyform_copy" is separate from the "copySurveyForm" path built further down, so
	 * the two fields point at different endpoints.
	 */
	public static String surveyform_copy = baseUrl+"surveyform_copy"+api_version;
	public static String getTableView = baseUrl+"getTableView"+api_version;


	/**
	 * Has no api_version, so its address ends at "webservices/delete_account".
	 */
	public static String delete_account = baseUrl+"delete_account";
	public static String category_templates = baseUrl+"category_templates"+api_version;

	public static String downloadIndividualReportPdf = baseUrl+"downloadIndividualReportPdf"+api_version;
	public static String downloadExcel = baseUrl + "downloadExcel"+api_version;
	public static String addSurvey = baseUrl + "addSurvey"+api_version;
	public static String addQuestion = baseUrl + "addQuestion"+api_version;
	public static String editQuestionPostDetails = baseUrl + "editQuestionPostDetails"+api_version;

	public static String deleteQuestion = baseUrl + "deleteQuestion"+api_version;
	public static String saveSkipLogic = baseUrl + "saveSkipLogic"+api_version;

	public static String updateScreenQuestionOnServer = baseUrl + "updateScreenQuestionOnServer"+api_version;
	public static String surveySettingsGet = baseUrl + "surveySettingsGet"+api_version;
	public static String individual_response = baseUrl + "individual_response"+api_version;
	public static String getWelcomePage = baseUrl + "getWelcomePage"+api_version;
	/**
	 * Has no version suffix, unlike its neighbour getWelcomePage, so the two page endpoints sit at
	 * different levels of the path.
	 */
	public static String getThankyouPage = baseUrl + "getThankyouPage";

	public static String upload_survey_logo = baseUrl + "upload_survey_logo"+api_version;
	public static String remove_survey_logo = baseUrl + "remove_survey_logo"+api_version;
	/**
	 * Both background endpoints, this one and the next, leave out the version suffix, while the
	 * two logo endpoints above include it.
	 */
	public static String upload_survey_background = baseUrl + "upload_survey_background";
	public static String remove_survey_background = baseUrl + "remove_survey_background";

	public static String editQuestionGetDetails = baseUrl + "editQuestionGetDetails"+api_version;
	public static String graphReport = baseUrl + "graphReport"+api_version;
	public static String clear_all_responses = baseUrl + "clear_all_responses"+api_version;
	public static String delete_individual_response = baseUrl + "delete_individual_response"+api_version;
	/**
	 * One of the three account endpoints built on baseUrlAccount_webservice with a version suffix,
	 * together with register and sociallogin. Only login on this host has none.
	 */
	public static String forgotpassword = baseUrlAccount_webservice + "forgotpassword"+api_version;
	public static String categories = baseUrl + "categories"+api_version;
	public static String register = baseUrlAccount_webservice + "register"+api_version;
	public static String sociallogin = baseUrlAccount_webservice + "sociallogin"+api_version;
	public static String surveyform = baseUrl + "surveyform"+api_version;
	public static String getSkipLogic = baseUrl + "getSkipLogic"+api_version;
	/**
	 * Neither setWelcomePage nor setThankyouPage carries the version suffix. The matching
	 * getWelcomePage does carry it.
	 */
	public static String setWelcomePage = baseUrl + "setWelcomePage";
	public static String setThankyouPage = baseUrl + "setThankyouPage";
	/**
	 * The field name differs from the server path it builds: the URL ends in "formsubmit/v2".
	 */
	public static String QuestionnaireSubmitUrl = baseUrl+"formsubmit"+api_version;

	public static String userAlertMessages = baseUrl+"userAlertMessages"+api_version;
	/**
	 * userplan and update_ga_code_status are built without api_version, so they end directly after
	 * their path name.
	 */
	public static String userplan = baseUrl+"userplan";
	public static String surveyforms = baseUrl + "surveyforms"+api_version;
	/**
	 * Uses the path "copySurveyForm", which differs from surveyform_copy above; a change to one
	 * address does not affect the other.
	 */
	public static String copySurveyForm = baseUrl + "copySurveyForm" + api_version;
	public static String update_ga_code_status = baseUrl+"update_ga_code_status";
	public static String delete_survey_form = baseUrl+"delete_survey_form"+api_version;
	public static String templates = baseUrl + "templates"+api_version;
	public static String update_survey_name = baseUrl+"update_survey_name"+api_version;
	public static String update_survey_settings = baseUrl+"update_survey_settings"+api_version;

	/**
	 * email, name and type hold plain strings equal to their own field names. They are not URLs
	 * and take no base or version.
	 */
	public static String email = "email";
	public static String name = "name";
	public static String type = "type";

	/**
	 * The terms text is one string joined from literals. Headings and paragraphs are split only by
	 * "\n", so its whole layout lives in those newline characters. Where two or three "\n" follow
	 * each other, an empty line appears in the text. The string ends with a newline after its last
	 * paragraph, and it includes a Unicode escape inside one word that shows as a single
	 * character.
	 */
	public static String termandconditions = "General" + "\n" +
			"If you create an account on the Service, you are responsible for maintaining the security of your account and you are fully responsible for all activities that occur under the account and any other actions taken in connection with the account" + "\n" +
			"Customer data" + "\n" +
			"Customer data will be and will remain your property. “Customer data” means any pro\ufb01le information, data, and other content or information provided by you, directly or indirectly, to Pollhub in connection with your use of the Service, including without limitation such data, content, and information related to your business. Pollhub shall only use Customer data in accordance with Pollhub’ Privacy Policy. For the avoidance of doubt, this includes without limitation, using Customer data in aggregate form to create reports, provide and improve the Service, and provide better functionality to our customers." + "\n" +
			"If you remove your data (by deleting a survey, un-publishing a survey, deleting a response, downgrading an account, etc.) or cancel your account, the system will remove your data permanently from the primary database servers immediately." + "\n" +
			"On a nightly basis, we create a backup of all data in our system, which is retained for 7 days, after which it will be removed permanently from all our systems. This backup is for use by Northwind Digital Company. only in the case of disaster recovery or to maintain business operations in the case of an emergency." + "\n" +
			"We will not accommodate requests for restoring data from our backup systems unless there is data loss due to a system or hardware failure on our part. No Exceptions." + "\n" +
			"Your Content\n" +
			"\n" +
			"You Retain Ownership of Your Content. You retain ownership of all of your intellectual property rights in your Content. Pollhub does not claim ownership over any of your Content. These Terms do not grant us any licenses or rights to your Content except for the limited rights needed for us to provide the Services, and as otherwise described in these Terms.\n" +
			"Free Trial" + "\n" +
			"We offer a 30- day trial to new users who register with the site.  The account will not be charged and the subscription will be suspended until upgraded to a paid version at the end of the free trial.\n" + "\n" +
			"\n" +
			"Payments/Fees and Refunds" + "\n" +
			"You agree to pay to Pollhub any fees for each Service you purchase or use (including any overage fees), in accordance with the pricing and payment terms presented to you for that Service. Where applicable, you will be billed using the billing method you select through your account management page. Fees paid by you are non-refundable, except as provided in these Terms or when required by law. \n" + "\n" +
			"\n" +
			"Subscriptions. " + "\n" +
			"Some of our Services are billed on a subscription basis (we call these “Subscriptions”). This means that you will be billed in advance on a recurring, periodic basis (each period is called a “billing cycle”). Billing cycles are typically monthly or annual, depending on what subscription plan you select when purchasing a Subscription. " + "\n" +
			"No Refunds" + "\n" +
			"If you cancel your subscription, you will not receive a refund or exchange for any unused time on a subscription, any license or subscription fees for any portion of the Service, any content or data associated with your account, or for anything else." + "\n" +
			"Use of your Personal Information" + "\n" +
			"We may also use the information you provided us to contact your from time to time to provide you with important information, required notices and marketing promotions. It is a company policy that our customer databases remain confidential and private. We have not, will not, and won't ever sell names to \"spammers\" or other parties who would like to use our databases to advertise or solicit their products or services. Your private information is safe with us." + "\n" +
			"Termination" + "\n" +
			"Pollhub may terminate your access to all or any part of the Service at any time, with or without cause, with or without notice, effective immediately. If you wish to terminate this Agreement or your Pollhub account (if you have one), you may simply discontinue using the Service. All provisions of this Agreement which by their nature should survive termination shall survive termination, including, without limitation, ownership provisions, warranty disclaimers, indemnity and limitations of liability." + "\n" +
			"Prohibited Uses" + "\n" +
			"You may use our site and Services only for lawful purposes to these Terms of Use, and only for the benefit of your relationship with Northwind Digital Company You may not use our site or Services in any manner that:\n" +
			"breaches any applicable local, national or international law or regulation;\n" +
			"in any way, is unlawful or fraudulent, or has any unlawful or fraudulent purpose or effect;\n" +
			"harms or attempts to harm minors in any way;\n" +
			"will reproduce, duplicate, copy, reverse-engineer, sell, resell or exploit any portion of the Service, use of the Service, or access to the Service without the express written permission of Northwind Digital Company." + "\n" +
			"will abuse either verbally, physically, written or other abuse (including threats of abuse or retribution) of any Northwind Digital Company. customer, employee, member, or officer;\n" +
			"infringes on the rights of another in any manner.\n" +
			"Ownership Of Website Account And Security" + "\n" +
			"You are responsible for maintaining the security of Your Content and Pollhub Account, and You are fully responsible for all activities that occur under the account and any other actions taken in connection with the Pollhub Account, including those of Your Users. You agree to immediately notify Pollhub of any unauthorized uses of the Account or any other breaches of security. Pollhub cannot and will not be liable for any loss or damage from Your failure to comply with this security obligation. You acknowledge and agree that under no circumstances will the Vendor be liable, in any way, for any acts or omissions by You, including any damages of any kind incurred as a result of such acts or omissions." + "\n" +
			"Proprietary/Intellectual Property"  + "\n" +
			"The Vendor retains ownership of all proprietary rights in the Service and in all trade names, trademarks and service marks associated or displayed with the Service except for those of Pollhub. You will not remove, deface or obscure any of Pollhub copyright or trademark notices and/or legends or other proprietary notices on, incorporated therein, or associated with the Service. You may not reverse engineer, reverse compile or otherwise reduce to human readable form any software associated with the Service." + "\n" ;

	/**
	 * The privacy text is built the same way as the terms: literals joined with "\n", with doubled
	 * newlines for blank lines. Its bullet lines are indented with leading spaces and a bullet
	 * character, and one bullet wraps onto a second, further-indented line. It ends in a blank
	 * line, since the last two pieces are both newline-terminated.
	 */
	public static String privacypolicy ="General\n" +
			"This Privacy Policy applies to all the services, products, apps and websites offered by Northwind Digital Company, hereby referred to as Pollhub, except where otherwise noted. We refer to those services, products, websites and apps collectively as the “services” in this policy. Unless otherwise noted, our services are provided by Northwind Digital Company. \n" + "\n" +
			"\n" +
			"Protecting your private information is our priority. This Statement of Privacy applies to Northwind Digital Company and its subsidiaries and governs data collection and usage. For the purposes of this Privacy Policy, unless otherwise noted, all references to Pollhub include pollhub.example/survey website, Pollhub mobile apps, and future apps and sites. By using the Pollhub site, apps, or services, you consent to the data practices described in this statement. \n" + "\n" +
			"Information we collect through our website and apps" + "\n" +
			"\n" +
			"Registration information: You need a Pollhub account before you can use Pollhub services. When you register for an account, we collect your name, company name, phone number, email address and password." + "\n" +
			"\n" +
			"We collect the following information about you:\n" +
			"contact Information: You might provide us with your contact information, whether through use of our services, a form on our website, an interaction with our sales or support team, or a response to one of Pollhub own surveys." + "\n" +
			"\n" +
			"Usage information: We collect usage information about you whenever you interact with our app, websites and services. This includes which webpages you visit, what you click on and when you perform those actions. \n" + "\n" +
			"Device and browser data: We collect information from the device and application you use to access our services. Device data mainly means your device type,  operating system version, IP address, system information, and browser application." + "\n" +
			"\n" +
			"Information from page tags: We use third party tracking services that employ cookies and page tags to collect data about visitors to our websites. This data includes usage and user statistics." + "\n" +
			"\n" +
			"Log data: Like most websites, our servers keep log files that record data each time a device accesses those servers. The log files contain data about the nature of each access, ISP, including originating IP addresses, the pages viewed on our site (e.g., HTML pages, graphics, etc.), operating system versions, device type and timestamps." + "\n" +
			"\n" +
			"Referral information: If you arrive at the Pollhub website from an external source (such as a link on another website or in an email), we record information about the source that referred you to us." + "\n" +
			"\n" +
			"Information from third parties: We collect your personal information or data from third parties if you give permission to those third parties to share your information with us or where you have made that information publicly available online." + "\n" +
			"\n" +
			"\n" +
			"Billing information. " + "\n" +
			"If you make a payment to Pollhub, we require you to provide your billing details, a name, address, email address and financial information corresponding to your selected method of payment (e.g. a credit card number and expiration date or a bank account number)." + "\n" +
			"\n" +
			"Refund policy" + "\n" +
			"Northwind Digital Company. is unable to provide refunds for a subscription to a plan which is paid on yearly basis. However, a subscription may be cancelled at any time. Subscriptions that are cancelled before the next billing period will not be provided a refund for the current billing period. Subscription cancellations will take effect immediately and may result in a loss of data and/or services related to the cancelled subscription." + "\n" +
			"\n" + "\n" +
			"Account settings. " + "\n" +
			"You can set various preferences and personal details on pages like your account settings page. For example, your default language, time zone and communication preferences (e.g. opting in or out of receiving marketing communications from Pollhub)." + "\n" +
			"\n" +
			"Information collected about you as a respondent: As mentioned in our terms, the response collected by the account owner/user is solely the responsibility of the account owner/user. Pollhub stores the survey data (questionnaire and responses) for the account owner/user and provide analysis tools for them to use with respect to this data. We do collect geological locations of respondent. We do collect log data (a timestamp) for when the survey response was delivered." + "\n" +
			"\n" +
			"We use the information about you as a respondent: In order to provide our services to the Pollhub account owner/user, we store the responses that are collected on our platform and on our servers. Pollhub does not use any of the collected information about the respondent for its own purposes." + "\n" +
			"However, we use the log data for the following reasons:\n" +
			"     • To monitor abuse and troubleshoot" + "\n" +
			"     • To track behaviour at the aggregate/anonymous level to identify and understand " + "\n" +
			"        trends in the various interactions with our services" + "\n" +
			"     • To fix bugs and troubleshoot product functionality" + "\n" +
			"\n" + "\n" +
			"Testimonials" + "\n" +
			"We display personal testimonials of satisfied customers on our site in addition to other endorsements. With your consent, we may post your testimonial along with your name. If you wish to update or delete your testimonial, you can contact us at support.feedback@pollhub.example " + "\n" +
			"\n" +
			"Changes in this privacy statement" + "\n" +
			"we are constantly improving our services and expanding our business, If we decide to change our privacy policy, we will post those changes to this privacy statement and other places we deem appropriate so that you are aware of what information we collect, how we use it, and under what circumstances, if any, we disclose it. We reserve the right to modify this privacy statement at any time, so please review it frequently. If we make material changes to this policy, we will notify you here, by email, or by means of a notice on our homepage prior to the change becoming effective." + "\n" +
			"\n" +
			"contact Information "+ "\n" + "\n" +
			"Pollhub  welcomes your questions or comments regarding this Statement of Privacy. If you believe that Pollhub  has not adhered to this Statement, please contact Pollhub at: " + "\n" + "\n" +
			"Northwind Digital Company" + "\n" +
			"Pollhub" + "\n" +
			"7-B, 1st floor" + "\n" +
			"Sample Road, Example Park" + "\n" +
			"Sample City,Countryland" + "\n" +
			"000000" + "\n" +
			"  " + "\n" +
			"Email Address: "+ "\n" +
			"info@pollhub.example " + "\n" +
			"\n";

}
