/*
 * Koin module that registers three view model factories. When Koin creates each view model, every
 * get() call resolves one constructor argument by type from the definitions loaded into Koin.
 */
package application.womancalendarlite.di

import application.womancalendarlite.android.activities.purchase.PurchaseActivityViewModel
import application.womancalendarlite.android.activities.tabs.upsell.UpsellViewModel
import application.womancalendarlite.android.googledrive.viewmodel.GoogleDriveViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    viewModel { GoogleDriveViewModel(get(), get(), get(), get(), get()) }
    viewModel { UpsellViewModel(get(), get()) }
    viewModel { PurchaseActivityViewModel(get(), get()) }
}
