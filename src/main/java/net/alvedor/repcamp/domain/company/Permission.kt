/*
 * Holds a flat catalogue of string keys, each a read-only property on the companion object of
 * Permission, grouped by comments into areas such as customer, prospect, order, product and a
 * channel set whose values start with m_. There are no methods and no mutable state. Callers only
 * read a property and use its string, so no call order matters. Most values follow an
 * area_subject_action pattern in lower-case snake case, while the property names mix
 * capitalisation freely, so the string value, not the name, is what identifies a key.
 */
package net.alvedor.repcamp.domain.company

/**
 * Permission has no instance members, so an instance carries nothing and every key lives on the
 * companion. The properties are plain val, not const val, so they are not compile-time constants
 * and cannot be used as annotation arguments. From Java they are reached through the Companion
 * getter, for example Permission.Companion.getCustomer_View().
 */
class Permission {
    companion object {

        /**
         * mobile_Access belongs to none of the groups below and has no action suffix.
         */
        val mobile_Access ="mobile_access"
        //customer permissions
        val customer_View = "customer_view"
        /**
         * Customer keys pair a subject with view, create, edit or delete, plus three assign keys.
         * The values customer_assign, customer_assign_subordinate and customer_assign_peer are
         * three distinct strings, so an exact string comparison treats them as unrelated keys.
         */
        val customer_Create = "customer_create"
        val customer_Edit = "customer_edit"
        /**
         * Names start in either case, as in Customer_Delete beside customer_Edit, and this has no
         * effect on the values. Kotlin names are case-sensitive, so a reference must copy each
         * name's case exactly.
         */
        val Customer_Delete = "customer_delete"
        val customer_Assign = "customer_assign"
        val Customer_View_All = "customer_view_all"
        /**
         * The value is customer_prek, with no _view suffix even though the name ends in View. Code
         * matching on the string must use customer_prek.
         */
        val customer_Prek_View = "customer_prek"
        val customer_Trade_View = "customer_trade_view"
        val customer_Statistics_Sale_View = "customer_statistics_sale_view"
        val customer_Statistics_Quotation_View = "customer_statistics_quotation_view"
        val customer_Pending_Orders_View = "customer_pending_orders_view"
        val Customer_Items_Temporary_View = "customer_items_temporary_view"
        val Customer_Invoiced_Items_View = "customer_invoiced_items_view"
        val customer_Media_View = "customer_media_view"
        val Customer_Media_Create = "customer_media_create"
        val Customer_Media_Edit = "customer_media_edit"
        val Customer_Media_Delete = "customer_media_delete"
        val Customer_Sync_all = "customer_sync_all"
        val customer_Assign_Subordinate = "customer_assign_subordinate"
        val customer_Assign_Peer = "customer_assign_peer"
        val Customer_Activitycode_View = "customer_activitycode_view"
        val Customer_Activitycode_Create = "customer_activitycode_create"
        val Customer_Activitycode_Edit = "customer_activitycode_edit"
        val Customer_Activitycode_Delete = "customer_activitycode_delete"
        val customer_Contact_Create = "customer_contact_create"
        val customer_Contact_Edit = "customer_contact_edit"
        val customer_Contact_Delete = "customer_contact_delete"
        val Customer_Boe_Create = "customer_boe_create"
        val Customer_Boe_Edit = "customer_boe_edit"
        val Customer_Boe_Delete = "customer_boe_delete"
        /**
         * The action here is risk rather than one of the four usual actions. No prospect
         * counterpart exists for it in this class.
         */
        val customer_Boe_Risk = "customer_boe_risk"
        /**
         * The account_zone keys sit in the customer group, but their values start with
         * account_zone, not customer. A prefix search on customer_ will therefore not find them.
         */
        val Account_Zone_View = "account_zone_view"
        val Account_Zone_Create = "account_zone_create"
        val Account_Zone_Edit = "account_zone_edit"
        val Account_Zone_Delete = "account_zone_delete"
        val customer_Address_View = "customer_address_view"
        val Customer_Address_Create = "customer_address_create"
        val Customer_Address_Edit = "customer_address_edit"
        val customer_Address_Delete = "customer_address_delete"
        /**
         * The boe view key is declared after its create, edit and delete siblings. Declaration
         * order has no effect, and its value is lower-case customer_boe_view like the others.
         */
        val customer_BOE_View = "customer_boe_view"
        /**
         * The relationship values are spelled relatinship. The value, not the property name, is
         * what any string comparison sees, so changing either one alone changes which key the
         * property yields.
         */
        val Customer_Contact_Relationship_View = "customer_contact_relatinship_view"
        val Customer_Contact_Relationship_Create = "customer_contact_relatinship_create"
        val Customer_Contact_Relationship_Edit = "customer_contact_relatinship_edit"
        val Customer_Contact_Relationship_Delete = "customer_contact_relatinship_delete"

        //prospect permissions
        val prospect_View = "prospect_view"
        /**
         * Prospect keys mirror the customer set for view, assign, media, contact and address.
         * Prospect adds trade create and edit keys, which customer lacks, and has no boe,
         * activitycode or relationship keys.
         */
        val prospect_Create = "prospect_create"
        val prospect_Edit = "prospect_edit"
        val prospect_Delete = "prospect_delete"
        val prospect_Assign = "prospect_assign"
        val Prospect_View_All = "prospect_view_all"
        val prospect_Media_View = "prospect_media_view"
        val Prospect_Media_Create = "prospect_media_create"
        val Prospect_Media_Edit = "prospect_media_edit"
        val Prospect_Media_Delete = "prospect_media_delete"
        val prospect_Assign_Subordinate = "prospect_assign_subordinate"
        val prospect_Assign_Peer = "prospect_assign_peer"
        val prospect_Contact_Create = "prospect_contact_create"
        val prospect_Contact_Edit = "prospect_contact_edit"
        val prospect_Contact_Delete = "prospect_contact_delete"
        val prospect_Statistics_Quotation_View = "prospect_statistics_quotation_view"
        val prospect_Trade_View = "prospect_trade_view"
        val Prospect_Trade_Create = "prospect_trade_create"
        val Prospect_Trade_Edit = "prospect_trade_edit"
        val prospect_Address_View = "prospect_address_view"
        val Prospect_Address_Create = "prospect_address_create"
        val Prospect_Address_Edit = "prospect_address_edit"
        val prospect_Address_Delete = "prospect_address_delete"

        //notes permissions
        val prospect_Note_View = "prospect_note_view"
        /**
         * Note keys for prospect, customer and product are grouped here rather than beside their
         * subjects. Each subject has exactly view, create, edit and delete.
         */
        val prospect_Note_Create = "prospect_note_create"
        val prospect_Note_Edit = "prospect_note_edit"
        val prospect_Note_Delete = "prospect_note_delete"

        val customer_Note_View = "customer_note_view"
        val customer_Note_Create = "customer_note_create"
        val customer_Note_Edit = "customer_note_edit"
        val customer_Note_Delete = "customer_note_delete"

        val product_Note_View = "product_note_view"
        val product_Note_Create = "product_note_create"
        val product_Note_Edit = "product_note_edit"
        val product_Note_Delete = "product_note_delete"

        //contact permissions
        val contact_View ="contact_view"
        /**
         * Contact adds admin and department keys. The admin keys cover create, edit and delete,
         * with no admin view key anywhere in this class. The department keys are declared with
         * delete first, which does not change their values.
         */
        val contact_Create = "contact_create"
        val contact_Edit = "contact_edit"
        val contact_Delete = "contact_delete"
        val contact_Assign = "contact_assign"
        val Contact_View_All = "contact_view_all"
        val Contact_Admin_Create = "contact_admin_create"
        val contact_Admin_Edit = "contact_admin_edit"
        val contact_Admin_Delete = "contact_admin_delete"
        val contact_Media_View = "contact_media_view"
        val Contact_Media_Create = "contact_media_create"
        val Contact_Media_Edit = "contact_media_edit"
        val Contact_Media_Delete = "contact_media_delete"
        val Contact_Department_Delete = "contact_department_delete"
        val Contact_Department_View = "contact_department_view"
        val Contact_Department_Create = "contact_department_create"
        val Contact_Department_Edit = "contact_department_edit"
        val contact_Assign_Subordinate = "contact_assign_subordinate"
        val contact_Assign_Peer = "contact_assign_peer"
        //lead permissions
        val lead_View ="lead_view"
        /**
         * Lead follows the case-style entity shape and then adds status, status reason and source
         * keys, each with view, create, edit and delete. Lower-case words in a name map straight
         * through, for example Lead_Status_reason_View gives lead_status_reason_view.
         */
        val lead_Create = "lead_create"
        val lead_Edit = "lead_edit"
        val lead_Delete = "lead_delete"
        val lead_Assign = "lead_assign"
        val Lead_View_All = "lead_view_all"
        val lead_Media_View = "lead_media_view"
        val Lead_Media_Create = "lead_media_create"
        val Lead_Media_Edit = "lead_media_edit"
        val Lead_Media_Delete = "lead_media_delete"
        val lead_Assign_Subordinate = "lead_assign_subordinate"
        val lead_Assign_Peer = "lead_assign_peer"
        val Lead_Status_View = "lead_status_view"
        val Lead_Status_Create = "lead_status_create"
        val Lead_Status_Edit = "lead_status_edit"
        val Lead_Status_Delete = "lead_status_delete"
        val Lead_Status_reason_View = "lead_status_reason_view"
        val Lead_Status_reason_Create = "lead_status_reason_create"
        val Lead_Status_reason_Edit = "lead_status_reason_edit"
        val Lead_Status_reason_Delete = "lead_status_reason_delete"
        val Lead_source_View = "lead_source_view"
        val Lead_source_Create = "lead_source_create"
        val Lead_source_Edit = "lead_source_edit"
        val Lead_source_Delete = "lead_source_delete"
        /**
         * Campaign_View sits in the lead group, but its value has no lead prefix. No campaign
         * create, edit or delete keys exist in this class.
         */
        val Campaign_View = "campaign_view"

        //order permissions
        val order_View ="order_view"
        /**
         * Order keys have no media or assign variants. Instead they cover status, source-price
         * maintenance, and price, discount and price-list keys.
         */
        val order_Create = "order_create"
        val Order_Edit = "order_edit"
        /**
         * The value ends in tax_doc, shorter than the name, so lookups must use order_show_tax_doc
         * exactly.
         */
        val Order_Show_Tax_document = "order_show_tax_doc"

        val Order_Delete = "order_delete"
        val Order_View_all = "order_view_all"

        val Order_Status_View = "order_status_view"
        val Order_Status_Create = "order_status_create"
        val Order_Status_Edit = "order_status_edit"
        val Order_Status_Delete = "order_status_delete"

        val Order_Maintain_Source_Prices = "order_maintain_source_prices"
        /**
         * Price, discount and price list are single keys without view, create, edit or delete
         * variants.
         */
        val order_Price = "order_price"
        val order_Discount = "order_discount"
        val order_Price_List = "order_price_list"


        //quote permissions
        val quote_View  ="quote_view"
        /**
         * Quote keys repeat the order group one for one under a quote_ prefix, fifteen keys each.
         * For example, Quote_Show_Tax_document gives quote_show_tax_doc.
         */
        val quote_Create  = "quote_create"
        val Quote_Edit  = "quote_edit"
        val Quote_Show_Tax_document  = "quote_show_tax_doc"

        val Quote_Delete  = "quote_delete"
        val Quote_View_all  = "quote_view_all"

        val Quote_Status_View  = "quote_status_view"
        val Quote_Status_Create  = "quote_status_create"
        val Quote_Status_Edit  = "quote_status_edit"
        val Quote_Status_Delete  = "quote_status_delete"

        val Quote_Maintain_Source_Prices  = "quote_maintain_source_prices"
        /**
         * Delivery_Note_View and Invoice_View are declared among the quote keys, but their values
         * carry no quote prefix. Neither has create, edit or delete counterparts in this class.
         */
        val Delivery_Note_View =  "delivery_note_view"
        val Invoice_View = "invoice_view"


        /**
         * These three quote keys pair with order_Price, order_Discount and order_Price_List above.
         */
        val quote_Price  = "quote_price"
        val quote_Discount  = "quote_discount"
        val quote_Price_List  = "quote_price_list"



        //opportunity permissions
        val opportunity_View = "opportunity_view"
        /**
         * Opportunity follows the twelve-key entity shape and adds status, status reason and
         * activity keys, each with four actions, plus a single quote view key,
         * opportunity_quote_view.
         */
        val opportunity_Create = "opportunity_create"
        val opportunity_Edit = "opportunity_edit"
        val opportunity_Delete = "opportunity_delete"
        val opportunity_Assign = "opportunity_assign"
        val Opportunity_View_All = "opportunity_view_all"
        val opportunity_Media_View = "opportunity_media_view"
        val Opportunity_Media_Create = "opportunity_media_create"
        val Opportunity_Media_Edit = "opportunity_media_edit"
        val Opportunity_Media_Delete = "opportunity_media_delete"
        val opportunity_Assign_Subordinate = "opportunity_assign_subordinate"
        val opportunity_Assign_Peer="opportunity_assign_peer"
        val Opportunity_Status_View = "opportunity_status_view"
        val Opportunity_Status_Create = "opportunity_status_create"
        val Opportunity_Status_Edit = "opportunity_status_edit"
        val Opportunity_Status_Delete = "opportunity_status_delete"
        val Opportunity_Status_reason_View = "opportunity_status_reason_view"
        val Opportunity_Status_reason_Create = "opportunity_status_reason_create"
        val Opportunity_Status_reason_Edit = "opportunity_status_reason_edit"
        val Opportunity_Status_reason_Delete = "opportunity_status_reason_delete"
        val opportunity_Quote_View = "opportunity_quote_view"
        val Opportunity_Activity_View = "opportunity_activity_view"
        val Opportunity_Activity_Create = "opportunity_activity_create"
        val Opportunity_Activity_Edit = "opportunity_activity_edit"
        val Opportunity_Activity_Delete = "opportunity_activity_delete"


        //case permissions
        val case_View = "case_view"
        /**
         * Case keys show the common entity shape: view, create, edit, delete, assign, view_all,
         * four media actions, and the subordinate and peer assign keys, twelve in all.
         */
        val case_Create ="case_create"
        val case_Edit ="case_edit"
        val case_Delete ="case_delete"
        val case_Assign ="case_assign"
        val Case_View_All ="case_view_all"
        val case_Media_View ="case_media_view"
        val Case_Media_Create ="case_media_create"
        val Case_Media_Edit ="case_media_edit"
        val Case_Media_Delete ="case_media_delete"
        val case_Assign_Subordinate ="case_assign_subordinate"
        val case_Assign_Peer ="case_assign_peer"

        //media permissions
        val media_View = "media_view"
        /**
         * These generic media keys have no entity prefix, unlike customer_media_view and its kin.
         * They add assign, assign_subordinate and assign_peer, which none of the per-entity media
         * keys have.
         */
        val Media_Create ="media_create"
        val Media_Edit ="media_edit"
        val Media_Delete ="media_delete"
        val Media_Assign_Subordinate ="media_assign_subordinate"
        val Media_Assign_Peer ="media_assign_peer"
        val Media_Assign ="media_assign"

        //service order module
        val workOrder_View = "workorder_view"
        /**
         * The values write workorder as one word, while the names use workOrder or WorkOrder.
         * WorkOrder_approve gives workorder_approve, the only approve action in this class.
         */
        val workOrder_Create = "workorder_create"
        val WorkOrder_Edit = "workorder_edit"
        val WorkOrder_Delete= "workorder_delete"
        val WorkOrder_View_all = "workorder_view_all"
        val WorkOrder_approve = "workorder_approve"

        //service bulletin module
        val Bulletin_Type_View = "bulletin_type_view"
        /**
         * Bulletin has only type and status sub-keys, each with four actions, and no key for
         * bulletins themselves.
         */
        val Bulletin_Type_Create = "bulletin_type_create"
        val Bulletin_Type_Edit = "bulletin_type_edit"
        val Bulletin_Type_Delete = "bulletin_type_delete"
        val Bulletin_Status_View = "bulletin_status_view"
        val Bulletin_Status_Create = "bulletin_status_create"
        val Bulletin_Status_Edit = "bulletin_status_edit"
        val Bulletin_Status_Delete = "bulletin_status_delete"

        //service task module
        val task_View = "task_view"
        /**
         * Task follows the twelve-key entity shape and adds four results keys, sixteen keys in
         * all.
         */
        val task_Create = "task_create"
        val task_Edit = "task_edit"
        val task_Delete = "task_delete"
        val task_Assign = "task_assign"
        val Task_View_All = "task_view_all"
        val task_Media_View ="task_media_view"
        val Task_Media_Create ="task_media_create"
        val Task_Media_Edit ="task_media_edit"
        val Task_Media_Delete ="task_media_delete"
        val Task_Results_View = "task_results_view"
        val Task_Results_Create = "task_results_create"
        val Task_Results_Edit = "task_results_edit"
        val Task_Results_Delete = "task_results_delete"
        val task_Assign_Subordinate = "task_assign_subordinate"
        val task_Assign_Peer = "task_assign_peer"

        //service appointment module
        val appointment_View = "appointment_view"
        /**
         * Appointment has exactly the twelve-key shape of the case group, under an appointment_
         * prefix.
         */
        val appointment_Create ="appointment_create"
        val appointment_Edit ="appointment_edit"
        val appointment_Delete ="appointment_delete"
        val appointment_Assign ="appointment_assign"
        val Appointment_View_All ="appointment_view_all"
        val appointment_Media_View ="appointment_media_view"
        val Appointment_Media_Create ="appointment_media_create"
        val Appointment_Media_Edit ="appointment_media_edit"
        val Appointment_Media_Delete ="appointment_media_delete"
        val appointment_Assign_Subordinate ="appointment_assign_subordinate"
        val appointment_Assign_Peer ="appointment_assign_peer"


        //Product permission
        val product_View = "product_view"
        /**
         * Product_Cost_View has the value price_cost_view, so it starts with price rather than
         * product. A prefix filter on product_ would skip it.
         */
        val Product_Cost_View = "price_cost_view"
        val Product_Create = "product_create"
        val Product_Edit = "product_edit"
        val Product_Delete = "product_delete"
        /**
         * The export action appears only here, as product_export. The other export-related keys,
         * import_export and m_import_export, are separate single keys.
         */
        val Product_export = "product_export"
        val product_Media_View ="product_media_view"
        val Product_Media_Create ="product_media_create"
        val Product_Media_Edit ="product_media_edit"
        val Product_Media_Delete ="product_media_delete"
        val Product_Stock_View = "product_stock_view"
        /**
         * Category, manufacturer and price list keys sit in the product group, but their values
         * start with categoryproduct, manufacturer and pricelist. Each has view, create, edit and
         * delete.
         */
        val Categoryproduct_View = "categoryproduct_view"
        val Categoryproduct_Create = "categoryproduct_create"
        val Categoryproduct_Edit = "categoryproduct_edit"
        val Categoryproduct_Delete = "categoryproduct_delete"
        val Manufacturer_View = "manufacturer_view"
        val Manufacturer_Create = "manufacturer_create"
        val Manufacturer_Edit = "manufacturer_edit"
        val Manufacturer_Delete = "manufacturer_delete"
        val Pricelist_View = "pricelist_view"
        val Pricelist_Create = "pricelist_create"
        val Pricelist_Edit = "pricelist_edit"
        val Pricelist_Delete = "pricelist_delete"

        //geographic permissions
        val Country_View = "country_view"
        /**
         * Country and state each have exactly the four actions.
         */
        val Country_Create = "country_create"
        val Country_Edit = "country_edit"
        val Country_Delete = "country_delete"
        val State_View = "state_view"
        val State_Create = "state_create"
        val State_Edit = "state_edit"
        val State_Delete = "state_delete"

        //additional permissions
        val Tax_View = "tax_view"
        /**
         * Tax, language, paymethod and role below each consist of exactly view, create, edit and
         * delete.
         */
        val Tax_Create = "tax_create"
        val Tax_Edit = "tax_edit"
        val Tax_Delete = "tax_delete"

        val Language_View = "language_view"
        val Language_Create = "language_create"
        val Language_Edit = "language_edit"
        val Language_Delete = "language_delete"

        val Paymethod_View = "paymethod_view"
        val Paymethod_Create = "paymethod_create"
        val Paymethod_Edit = "paymethod_edit"
        val Paymethod_Delete = "paymethod_delete"

        val Role_View = "role_view"
        val Role_Create = "role_create"
        val Role_Edit = "role_edit"
        val Role_Delete = "role_delete"

        /**
         * User is one key with no view/create/edit/delete variants in this file. hierarchy,
         * Web_Access, Setting, Invitation and Import_Export below follow the same pattern. The
         * department keys that follow are separate keys, not parts of User.
         */
        val User= "user"
        val User_Department_View= "user_department_view"
        val User_Department_Create= "user_department_create"
        val User_Department_Edit= "user_department_edit"
        val User_Department_Delete= "user_department_delete"

        /**
         * Resource has the same four-action set, with values prefixed resource_.
         */
        val Resource_View = "resource_view"
        val Resource_Create = "resource_create"
        val Resource_Edit = "resource_edit"
        val Resource_Delete = "resource_delete"

        val hierarchy = "hierarchy"
        val Web_Access = "web_access"
        val Setting = "setting"
        val Invitation = "invitation"
        val Import_Export= "import_export"


        //channel permission
        val m_Pricelist_Pricing = "m_pricelist_pricing"
        val m_Manage_Price  = "m_manage_price"
        val m_Product_Related = "m_product_related"
        val m_Product_Group = "m_product_group"
        val m_Product_Barcode = "m_product_barcode"
        val m_Product_Multiunit = "m_product_multiunit"
        val m_Note = "m_note"
        /**
         * m_import_export differs from the Import_Export value import_export only by the m_
         * prefix. The two are distinct keys under exact comparison.
         */
        val m_Import_Export = "m_import_export"
        val m_Notification = "m_notification"
        val m_Pricelist_Bonus  = "m_pricelist_bonus"
        val m_Pricelist_Quantity  = "m_pricelist_quantity"
        val m_Product_Multiple  = "m_product_multiple"

        val m_Customer_Boe = "m_customer_boe"
        /**
         * The property name starts with a capital M, but the value still begins with lower-case
         * m_, like every other channel key.
         */
        val M_Customer_Distributors = "m_customer_distributors"
        val m_Prospect = "m_prospect"
        val m_Contact = "m_contact"
        /**
         * The extra spaces before the equals signs in this block do not affect the values.
         */
        val m_Apikey   = "m_apikey"
        val m_Task   = "m_task"
        val m_Opportunity   = "m_opportunity"
        val m_Lead   = "m_lead"
        val m_Account_Marketing   = "m_account_marketing"
        /**
         * Being last in the companion has no effect on ordering. The properties are independent,
         * and nothing here enumerates them.
         */
        val m_Background_Sync   = "m_background_sync"
    }
}
